/*
 * Creates the fragment's dialog from an AlertDialog.Builder on the host activity. The builder is
 * given the pick string resources, the layout_dialog_hsla layout and the shared do-nothing
 * listeners r of the $a and $b classes.
 */
package codes.side.andcolorpicker.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import c6.v00;

import com.jalvivia.udege.R;

public final class ColorPickerDialogFragment extends DialogFragment {

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
  }

  @NonNull
  @Override
  public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // requireActivity throws IllegalStateException if the fragment is not attached to an activity.
    var builder =
        new AlertDialog.Builder(requireActivity());

    builder.j(R.string.title_dialog_pick);
    builder.b(R.string.title_dialog_pick_message);
    builder.k(R.layout.layout_dialog_hsla);
    builder.g(R.string.action_dialog_pick_positive,
        ColorPickerDialogFragment$a.r);

    builder.e(R.string.action_dialog_pick_negative,
        ColorPickerDialogFragment$b.r);

    var dialog = builder.a();
    v00.g(dialog,
        "AlertDialog.Builder(requ\u2026" +
            "\n\n      }\n      .create()");

    return dialog;
  }
}
