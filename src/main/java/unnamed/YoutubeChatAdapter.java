/*
 * Renders YouTube LiveChatMessage rows, reusing each row's child views through a ViewHolder kept
 * as the row's tag. getItemView first clears a reused row. It then fills in the author name and
 * profile image from the author details and the text from the snippet's text-message details,
 * skipping any part that is null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.api.services.youtube.model.LiveChatMessage;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.ui.CircleImageView;

/**
 * 채팅 메시지를 리스트로 보여주는 뷰의 어댑터
 */
public class YoutubeChatAdapter extends GenericJsonAdapter {
	private Context context2 = null;

	public YoutubeChatAdapter(Context context) {
		super(context);
		this.context2 = context;
		// Assigns the inherited imageDownloader field, which getItemView uses for author photos.
		imageDownloader = new ImageDownloader(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the root's XML layout parameters are not applied.
			convertView = inflater.inflate(R.layout.chat_list_itmes, null);
			holder = new ViewHolder();
			// Set only when the row is created, so a recycled row keeps the position it was first
			// built for.
			holder.position = position;
			
			holder.writerLayout = (LinearLayout)convertView.findViewById(R.id.layout_writer);
			holder.writerPhoto = (CircleImageView)convertView.findViewById(R.id.image_writer_photo);
			holder.writerName = (TextView)convertView.findViewById(R.id.text_writer_name);
			holder.writerMessage = (TextView)convertView.findViewById(R.id.text_writer_message);
			holder.writeTime = (TextView)convertView.findViewById(R.id.text_write_time);
			holder.writeTime.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Items must be LiveChatMessage instances, or this cast throws.
		LiveChatMessage item = (LiveChatMessage)getItem(position);
		if (item != null) {
			holder.writerLayout.setVisibility(View.VISIBLE);
			// A recycled row is cleared first, so a missing part shows nothing of the item before.
			holder.writerName.setText("");
			holder.writerPhoto.setImageResource(R.drawable.user_photo);
			holder.writerMessage.setText("");
			
			if (item.getAuthorDetails() != null) {
				holder.writerName.setText(item.getAuthorDetails().getDisplayName());

				// A missing or empty profile URL is passed on as an empty string instead.
				if (imageDownloader != null && item.getAuthorDetails().getProfileImageUrl() != null && item.getAuthorDetails().getProfileImageUrl().length()>0) {
					imageDownloader.loadImage(item.getAuthorDetails().getProfileImageUrl(), holder.writerPhoto);
				} else {
					imageDownloader.loadImage("", holder.writerPhoto);
				}
			}
			
			if (item.getSnippet() != null) {
				// A snippet without text-message details leaves the message blank after the reset
				// above.
				if (item.getSnippet().getTextMessageDetails() != null) {
					holder.writerMessage.setText(item.getSnippet().getTextMessageDetails().getMessageText());
				}
				
				item.getSnippet().getPublishedAt();
			}
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		public int position;
		public LinearLayout writerLayout = null;
		public CircleImageView writerPhoto = null;
		public TextView writerName = null;
		public TextView writerMessage = null;
		public TextView writeTime = null;
		
		protected ViewHolder() {
			
		}
	}
}
