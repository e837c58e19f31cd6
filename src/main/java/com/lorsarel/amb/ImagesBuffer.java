/*
 * Copies every row of a cursor into an Image array at once, so the cursor can be closed while
 * Unity reads entries by index.
 */
package com.lorsarel.amb;

import android.database.Cursor;

public class ImagesBuffer {
  private Image[] _images;

  public int getCount() {
    return _images.length;
  }

  public Image get(int i) {
    return _images[i];
  }

  public ImagesBuffer(Cursor cursor) {
    final int count = cursor.getCount();
    _images = new Image[count];
    for (int index = 0; index < count && cursor.moveToNext(); index++) {
      _images[index] = new Image(cursor);
    }
  }
}
