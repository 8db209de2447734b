/*
 * Edits further capture settings kept in MainActivity.cameraFi: what the volume keys do, the image
 * and video name prefixes, and the save location. One shared click listener routes taps on the
 * three rows to their dialogs, and each dialog writes its value to cameraFi when the user picks an
 * item or confirms. updateSaveLocation fills the save location spinner once. The spinner's
 * listener writes the new position and then calls that method again.
 */
package com.dradalia.camerafi.liveice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class MoreCameraSettingsActivity extends Activity {

    ArrayAdapter<String> saveLocationAdapter;
    Spinner saveLocationSpinner;
    LinearLayout volumeKeysLayout;
    LinearLayout saveImagePrefixLayout;
    LinearLayout saveVideoPrefixLayout;

    // skips the selection callback fired by the spinner's initial setup
    boolean saveLocationSelected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.s(DebugLog.getMethodName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_camera_settings);
        volumeKeysLayout = (LinearLayout) findViewById(R.id.linear_layout_volume_keys);
        saveImagePrefixLayout = (LinearLayout) findViewById(R.id.linear_layout_save_image_prefix);
        saveVideoPrefixLayout = (LinearLayout) findViewById(R.id.linear_layout_save_video_prefix);

        volumeKeysLayout = (LinearLayout) findViewById(R.id.linear_layout_volume_keys);
        saveImagePrefixLayout = (LinearLayout) findViewById(R.id.linear_layout_save_image_prefix);
        saveVideoPrefixLayout = (LinearLayout) findViewById(R.id.linear_layout_save_video_prefix);

        // All three rows share prefixClickListener, which tells them apart by view id.
        volumeKeysLayout.setOnClickListener(prefixClickListener);
        saveImagePrefixLayout.setOnClickListener(prefixClickListener);
        saveVideoPrefixLayout.setOnClickListener(prefixClickListener);

        saveLocationSpinner = (Spinner) findViewById(R.id.spinnerSelectSaveLocation);
        saveLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                if (!saveLocationSelected) {
                    saveLocationSelected = true;
                    return;
                }
                // The position is written first so that updateSaveLocation reads it back; the
                // adapter already exists by then and is not rebuilt.
                MainActivity.cameraFi.setSaveLocation(position);
                updateSaveLocation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // This first call builds the adapter; the spinner's initial selection callback that
        // follows is the one saveLocationSelected skips.
        updateSaveLocation();

        DebugLog.e(DebugLog.getMethodName());
    }

    private final View.OnClickListener prefixClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.s(DebugLog.getMethodName());
            // Type 0 means image prefix and 1 means video prefix, the same codes passed to
            // getPrefix and setPrefix.
            switch(v.getId()) {
                case R.id.linear_layout_volume_keys:
                    showVolumeKeysDialog();
                    break;
                case R.id.linear_layout_save_image_prefix:
                    showPrefixDialog(0);
                    break;
                case R.id.linear_layout_save_video_prefix:
                    showPrefixDialog(1);
                    break;
            }
            DebugLog.e(DebugLog.getMethodName());
        }
    };

    private void showVolumeKeysDialog() {
        DebugLog.s(DebugLog.getMethodName());
        LinearLayout layout = (LinearLayout)View.inflate(this, R.layout.volume_keys, null);
        ListView listViewVolumeKeys = (ListView)layout.findViewById(R.id.listViewVolumeKeys);
        // The dialog is shown before its list is filled; Cancel closes it with no change.
        final AlertDialog volumeKeysDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.volume_keys)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        List<String> strs = new ArrayList<String>();
        strs.add(getString(R.string.volume_keys_0));
        strs.add(getString(R.string.volume_keys_1));
        strs.add(getString(R.string.volume_keys_2));
        // Item positions 0 to 2 are the codes stored through setVolumeKeyFunction.
        listViewVolumeKeys.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, strs));
        listViewVolumeKeys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DebugLog.l(DebugLog.getMethodName(), "position : %d", position);
                // A tap saves at once and closes the dialog, so there is no separate OK step.
                MainActivity.cameraFi.setVolumeKeyFunction(position);
                volumeKeysDialog.dismiss();
            }
        });
        // Marks the stored function so the current choice is shown when the list appears.
        listViewVolumeKeys.setItemChecked(MainActivity.cameraFi.getVolumeKeyFunction(), true);
        DebugLog.e(DebugLog.getMethodName());
    }

    private void showPrefixDialog(final int type) {
        DebugLog.s(DebugLog.getMethodName());
        LinearLayout layout = (LinearLayout)View.inflate(this, R.layout.save_prefix, null);
        TextView warningText = (TextView)layout.findViewById(R.id.textViewSavePrefix);
        final EditText prefixEdit = (EditText)layout.findViewById(R.id.editViewSavePrefix);
        new AlertDialog.Builder(MoreCameraSettingsActivity.this)
                .setTitle((type == 0) ? R.string.save_image_prefix : R.string.save_video_prefix)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is saved as typed, with no check; Cancel leaves the stored
                        // prefix unchanged.
                        String prefix = prefixEdit.getText().toString();
                        MainActivity.cameraFi.setPrefix(type, prefix);
                    }
                }).show();
        // These views belong to the inflated layout held by the dialog, so filling them after show
        // still updates what the dialog displays.
        warningText.setText((type == 0) ? R.string.save_image_prefix_ : R.string.save_video_prefix_);
        prefixEdit.setText(MainActivity.cameraFi.getPrefix(type));
        DebugLog.e(DebugLog.getMethodName());
    }

    /**
     * Position 0 is the phone's storage, 1 the removable card, offered only while one is mounted.
     * The adapter is set once and the selection moved only when it differs, so this does not
     * fire the listener again.
     */
    private void updateSaveLocation() {
        if (saveLocationAdapter == null) {
            List<String> locations = new ArrayList<String>();
            locations.add(getString(R.string.save_location_phone));
            if (!MainActivity.cameraFi.getMicroSDCardDirectory().equals("")) {
                locations.add(getString(R.string.save_location_sd_card));
            }
            saveLocationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, locations);
            saveLocationSpinner.setAdapter(saveLocationAdapter);
        }
        // Clamps a stored card location to the last entry: with no card there is one entry, so a
        // stored 1 shows as 0, while the stored value itself is not rewritten here.
        int location = Math.min(MainActivity.cameraFi.getSaveLocation(), saveLocationAdapter.getCount() - 1);
        if (saveLocationSpinner.getSelectedItemPosition() != location) {
            saveLocationSpinner.setSelection(location);
        }
    }
}
