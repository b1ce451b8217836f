/*
 * Stateless click listener shared through the static instance r; onClick ignores the dialog and
 * the clicked index.
 */
package codes.side.andcolorpicker.dialogs;

import android.content.DialogInterface;

public final class ColorPickerDialogFragment$a implements DialogInterface.OnClickListener {
  public static final ColorPickerDialogFragment$a r =
      new ColorPickerDialogFragment$a();

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
