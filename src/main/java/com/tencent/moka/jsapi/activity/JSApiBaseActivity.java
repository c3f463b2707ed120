/*
 * Base activity that owns a FileChooser for file inputs on web pages. The chooser stores the
 * page's callback and launches an image picker with request code 60001. onActivityResult sends
 * that code back to the chooser, which passes the picked URIs to the stored callback and then
 * clears it. fileChooser is created after super.onCreate, so a subclass that calls super first can
 * use it right away.
 */
package com.tencent.moka.jsapi.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import com.tencent.moka.base.CommonActivity;
import com.tencent.qqlive.utils.AppContext;

public abstract class JSApiBaseActivity extends CommonActivity {

    protected FileChooser fileChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileChooser = new FileChooser();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 60001:
                // Other request codes skip the chooser and go only to super.
                if (fileChooser != null) {
                    fileChooser.handleResult(resultCode, data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    public class FileChooser {

        private ValueCallback<Uri> singleCallback;
        ValueCallback<Uri[]> filesCallback;

        public void handleResult(int resultCode, Intent data) {
            // The single callback wins: if both are set, only it is answered, and the files
            // callback waits for a later result.
            if (singleCallback != null) {
                deliverSingleResult(resultCode, data);
            } else if (filesCallback != null) {
                deliverMultipleResult(resultCode, data);
            }
        }

        private void deliverSingleResult(int resultCode, Intent data) {
            // A cancelled or failed pick delivers null. The callback is cleared afterwards, so
            // each stored callback is answered once.
            if (resultCode != Activity.RESULT_OK) {
                singleCallback.onReceiveValue(null);
            } else {
                Uri uri = data.getData();
                singleCallback.onReceiveValue(uri);
            }
            singleCallback = null;
        }

        /**
         * A data string wins and yields a one-element array. Otherwise, on Jelly Bean or later,
         * each ClipData item's URI fills the array in order, so three picked images give three
         * entries. A non-OK result, null data, or no source at all delivers null.
         */
        private void deliverMultipleResult(int resultCode, Intent data) {
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                } else if (AppContext.isJellyBeanOrLater()) {
                    /*多选图片*/
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        uris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris[i] = item.getUri();
                        }
                    }
                }
            }
            filesCallback.onReceiveValue(uris);
            filesCallback = null;
        }

        public void openSingleChooser(ValueCallback<Uri> callback) {
            // Opening a chooser replaces any earlier unanswered callback of the same kind.
            singleCallback = callback;
            launchPicker();
        }

        public void openMultipleChooser(ValueCallback<Uri[]> callback) {
            filesCallback = callback;
            launchPicker();
        }

        private void launchPicker() {
            // Both modes open the same image picker over external MediaStore images. The request
            // code must match the 60001 that onActivityResult checks.
            Intent chooserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(chooserIntent, "选择图片"), 60001);
        }
    }
}
