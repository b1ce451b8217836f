/*
 * Shows one row per AccountData, with rows inflated from usuario_item and bound by position.
 * Binding reads preferences scoped to that account's id. A non-empty custom picture overwrites the
 * account's photo in the shared list, and Glide loads the photo as a bitmap into the holder's
 * CustomTarget. An allow-remove flag, true by default, decides whether the remove icon is shown
 * and given an AccountRowClickListener. Row taps go to an AccountSelectListener built with this
 * adapter and the position.
 */
package app.ui.handlers;

import common.Views;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AccountData;
import prefs.UserPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.logon.LogonViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

// Our custom list adapter implementation
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {
  public final FragmentNavigator callback;
  public final LogonViewModel viewModel;
  /**
   * Kept by reference, so the caller's list sees photo values replaced during binding, and its
   * size drives getItemCount.
   */
  public final List<AccountData> users;

  public UserListAdapter(
      FragmentNavigator fragNavigator,
      LogonViewModel logonViewModel,
      List<AccountData> usersList) {
    this.callback = fragNavigator;
    this.viewModel = logonViewModel;
    this.users = usersList;
  }

  @Override
  public int getItemCount() {
    return users.size();
  }

  // Inflate the row and send the view reference to UserViewHolder for binding
  @NonNull
  @Override
  public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View itemView = Views.inflate(parent, R.layout.usuario_item,
        parent, false);

    return new UserViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {

    // Listeners are recreated at each bind, so a recycled holder never keeps the previous row's
    // position.
    holder.layout.setOnClickListener(new AccountSelectListener(this, position));

    var prefs = new UserPreferences(holder.layout.getContext(), users.get(position).id);
    var prefKey = prefs.getKey(R.string.pref_custom_picture_k);

    var customPhoto = prefs.preferences.getString(prefKey, "");
    // The empty default means no custom picture; a stored value is written into the list item
    // before the photo is loaded.
    if (!customPhoto.isEmpty()) {
      users.get(position).photo = customPhoto;
    }

    var glide = Glide.with(holder.layout.getContext())
        .asBitmap();

    glide.load(users.get(position).photo);

    // Loading into the per-holder target lets Glide cancel a recycled row's earlier request for
    // that same target.
    glide.into(holder.photoTarget);

    holder.nameView.setText(users.get(position).name);

    prefKey = prefs.getKey(R.string.pref_allow_remove_k);

    var allowRemove = prefs.preferences.getBoolean(prefKey, true);

    if (allowRemove) {
      var listener = new AccountRowClickListener(this, position);
      holder.removeButton.setVisibility(View.VISIBLE);
      holder.removeButton.setOnClickListener(listener);
    } else {
      // Hides the remove icon when removing this user is not allowed
      holder.removeButton.setVisibility(View.GONE);
    }

  }

  // Holds the views of a user row
  public static class UserViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout layout;
    public TextView nameView;
    public ImageView removeButton;
    public CustomTarget<Bitmap> photoTarget;

    public UserViewHolder(@NonNull View itemView) {
      super(itemView);

      layout = itemView.findViewById(R.id.usuario_layout);

      var photo = (CircleImageView) itemView.findViewById(R.id.usuario_foto);

      nameView = itemView.findViewById(R.id.usuario_nombre);

      removeButton = itemView.findViewById(R.id.usuario_remove);

      photoTarget = new CustomTarget<>() {
        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
          photo.setImageBitmap(resource);
        }

        // Nothing happens when the load is cleared, so the image view keeps its last bitmap.
        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {

        }
      };

    }
  }
}
