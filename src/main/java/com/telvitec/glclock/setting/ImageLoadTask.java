/*
 * Reads the picked image's URI in the background and saves it as a JPEG under the picker's
 * nextBack name in private storage. Back on the main thread, it shows the image, selects its
 * spinner entry and makes it the picker's fallbackDrawable. It reads and writes ImagePicker's
 * fields directly, so it works only with the picker it was given.
 */
package com.telvitec.glclock.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telvitec.glclock.R;

import java.io.InputStream;
import java.io.OutputStream;

// Loads a picked image and saves it as the picker's next background file
final class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
  final ImagePicker picker;

  ImageLoadTask(ImagePicker imagePicker) {
    super();
    picker = imagePicker;
  }

  // Null when the image can't be read or saved.
  @Override
  protected final Bitmap doInBackground(Uri... uri) {
    try {
      // Only uri[0] is read; any further URIs are ignored.
      InputStream in = picker.getContentResolver().openInputStream(uri[0]);
      Bitmap image = BitmapFactory.decodeStream(in);
      in.close();
      if (image != null) {
        OutputStream out = picker.openFileOutput(picker.nextBack, Context.MODE_PRIVATE);
        // Quality 90, stored under picker.nextBack in the app's private files.
        image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
      }
      // A null decode skips the save and reaches onPostExecute as the error case.
      return image;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The new image takes position 2 when there is no current user image, else position 3, the
   * positions that onItemSelected and the Set button read.
   */
  @Override
  protected final void onPostExecute(Bitmap image) {
    if (image == null) {
      Toast.makeText(picker, R.string.ip_error, Toast.LENGTH_LONG).show();
      return;
    }
    picker.fallbackDrawable = new BitmapDrawable(picker.getResources(), image);
    int position = picker.userDrawable == null ? 2 : 3;
    // The adapter grows only when that position is not there yet, so a repeated pick reuses the
    // entry.
    if (picker.spinnerAdapter.getCount() <= position) {
      picker.spinnerAdapter.add(picker.backValues[position]);
    }
    picker.backSpinner.setSelection(position);
    // Shows the picture behind the picker at once.
    picker.pickerLayout.setBackgroundDrawable(picker.fallbackDrawable);
  }
}
