/*
 * Animatable float property that sets the same alpha on every current child of a ViewGroup and
 * keeps the last value in a view tag so get can report it.
 */
package ui.anim;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.jalvivia.udege.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
	public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

	public ChildrenAlphaProperty(String name) {
		super(Float.class, name);
	}

	@Override
	public Float get(ViewGroup object) {
		Float value = (Float)object.getTag(R.id.mtrl_internal_children_alpha_tag);
		if (value != null) {
			return value;
		} else {
			// A group that was never set reports fully opaque, 1.
			return 1f;
		}
	}

	@Override
	public void set(ViewGroup object, Float value) {
		float alpha = value;
		object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
		final int childCount = object.getChildCount();
		// Children added later keep their own alpha.
		for (int i = 0; i < childCount; i++) {
			View child = object.getChildAt(i);
			child.setAlpha(alpha);
		}
	}
}
