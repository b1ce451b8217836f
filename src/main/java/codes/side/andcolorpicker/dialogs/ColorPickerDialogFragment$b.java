/*
 * Another stateless, shared click listener exposed as r, whose onClick does nothing with its
 * dialog or index.
 */
package codes.side.andcolorpicker.dialogs;

import android.content.DialogInterface;

public final class ColorPickerDialogFragment$b implements DialogInterface.OnClickListener {
  public static final ColorPickerDialogFragment$b r =
      new ColorPickerDialogFragment$b();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }

}
