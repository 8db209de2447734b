/*
 * Shows an access code for authorizing device access to a YouTube account, with a link the user
 * can tap. Each of the three constructors stores the context and calls initLayout. initLayout
 * inflates the layout into this view, copies the code to the clipboard when its box is tapped, and
 * passes taps on the link text to the registered callback. setTextCode fills in the code, and
 * setOrientation places the second step-one text either beside or below the code box.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.liveice.R;

/**
 * Youtube API Device 접근 요청시 사용자에게 보여줘야 하는 메시지를 담은 레이아웃
 */
public class GoogleDeviceAuthorizationLayout extends RelativeLayout {
    private ImageView youtubeTitleImage;
    private TextView codeText;
    private RelativeLayout codeLayout;
    private TextView step1Text2;
    private TextView linkText;

    /**
     * Stays null until set; a link tap is ignored while it is null.
     */
    private GoogleDeviceAuthorizationCallback authorizationCallback;
    private Context context = null;

    public GoogleDeviceAuthorizationLayout(Context context) {
        super(context);

        // Stored before initLayout, which reads this field to resolve the link string and later
        // for the clipboard and toast.
        this.context = context;
        initLayout(context);
    }

    public GoogleDeviceAuthorizationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initLayout(context);
    }

    public GoogleDeviceAuthorizationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        initLayout(context);
    }

    /**
     * 레이아웃의 초기 설정을 한다.
     * @param context
     */
    public void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated views its children, so the findViewById calls
        // below search them.
        inflater.inflate(R.layout.layout_google_device_authorization, this, true);

        youtubeTitleImage = (ImageView) findViewById(R.id.layout_google_device_authorization_youtube_title);
        codeText = (TextView) findViewById(R.id.layout_google_device_authorization_code);
        codeLayout = (RelativeLayout) findViewById(R.id.layout_google_device_authorization_code_layout);
        codeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the code view shows at the moment of the tap, so a code set
                // later through setTextCode is what gets copied.
                ClipboardManager clipboardManager = (ClipboardManager) GoogleDeviceAuthorizationLayout.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(
                        ClipData.newPlainText("label", codeText.getText().toString()));
                Toast.makeText(GoogleDeviceAuthorizationLayout.this.context,
                        GoogleDeviceAuthorizationLayout.this.context.getString(R.string.Copied_to_clipboard),
                        Toast.LENGTH_SHORT).show();
            }
        });
        step1Text2 = (TextView) findViewById(R.id.layout_google_device_authorization_step1layout_text2);
        linkText = (TextView) findViewById(R.id.layout_google_device_authorization_link);
        // The string resource is parsed as HTML, so any markup in it is rendered as styled text.
        linkText.setText(Html.fromHtml(this.context.getString(R.string.Go_to_url_and_paste_the_code)));
        linkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authorizationCallback != null) {
                    authorizationCallback.onLinkClicked();
                }
            }
        });

        // Only Korean locales change anything: they get a localized title image with its own width
        // and height from dimension resources. Every other language keeps the layout's default.
        String lang = getResources().getConfiguration().locale.getLanguage();
        if (lang.equals("ko")) {
            youtubeTitleImage.setImageResource(R.drawable.layout_google_device_authorization_title_ko);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) youtubeTitleImage.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.layout_google_device_authorization_title_kr_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.layout_google_device_authorization_title_kr_height);
            // Setting the modified params again makes the new size take effect.
            youtubeTitleImage.setLayoutParams(layoutParams);
        }
    }

    /**
     * 사용자에게 보여주는 인증 리소스에 대한 접근코드를 설정한다.
     * @param code 접근코드
     */
    public void setTextCode(String code) {
        codeText.setText(code);
    }

    /**
     * 레이아웃의 방향을 설정한다.
     * @param landscape 가로방향
     */
    public void setOrientation(boolean landscape) {
        // Each branch removes the other branch's rule, so switching orientation repeatedly never
        // leaves RIGHT_OF and BELOW set together.
        if (landscape) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) step1Text2.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_google_device_authorization_code_layout);
            layoutParams.removeRule(RelativeLayout.BELOW);
            // setMargins replaces all four margins, so the left margin from portrait is cleared
            // here, and the top margin is cleared in the other branch.
            layoutParams.setMargins(0,
                    getResources().getDimensionPixelSize(R.dimen.layout_google_device_authorization_step1layout_text2_margin_top),
                    0, 0);
            step1Text2.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) step1Text2.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_google_device_authorization_code_layout);
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.layout_google_device_authorization_step1layout_text2_margin_left),
                    0, 0, 0);
            step1Text2.setLayoutParams(layoutParams);
        }
    }

    /**
     * 레이아웃에 콜백을 설정한다.
     * @param callback 콜백
     */
    public void setGoogleDeviceAuthorizationLayoutCallback(GoogleDeviceAuthorizationCallback callback) {
        this.authorizationCallback = callback;
    }

    /**
     * 사용자의 Youtube 계정 접근을 위한 콜백이다.
     */
    public interface GoogleDeviceAuthorizationCallback {
        void onLinkClicked();
    }
}
