/*
 * Copies every row of a cursor into an Audio array right away, so the cursor can be closed while
 * Unity reads entries by index.
 */
package com.lorsarel.amb;

import android.database.Cursor;

public class AudiosBuffer {

  private Audio[] _audios;

  public int getCount() {
    return _audios.length;
  }

  public Audio get(int i) {
    return _audios[i];
  }

  public AudiosBuffer(Cursor cursor) {
    final int count = cursor.getCount();
    _audios = new Audio[count];
    for (int index = 0; index < count && cursor.moveToNext(); index++) {
      _audios[index] = new Audio(cursor);
    }
  }
}
