/*
 * Shows one tinted cutout of a shared background bitmap inside the picker's absolute-layout
 * container, and keeps its position, enabled flag and scale in shared preferences. The constructor
 * reads the stored centre, crops the bitmap, applies color, alpha and scale, then registers itself
 * with the picker under its color key. Offsets are relative to the picker's centre. move previews
 * a drag without changing the offsets, while shift commits the change to the offsets and the hit
 * bounds. select points the picker's shared toggle and zoom seek bar at this widget, so their
 * callbacks write to its preference keys.
 */
package com.telvitec.glclock.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telvitec.glclock.ElementKey;
import com.telvitec.glclock.R;

final class OffsetWidget extends ImageView implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	public final String label;
	public final OffsetPicker picker;
	private final ElementKey keys;
	public int offsetX = 0;
	public int offsetY = 0;
	public int insetX = 0;
	public int insetY = 0;

	private final Rect bounds;
	private final AbsoluteLayout.LayoutParams layoutParams;

	public OffsetWidget(OffsetPicker parent, int w, int h, int xInBg, int yInBg,
			ElementKey k, String l) {
		super(parent.appContext);
		picker = parent;
		label = l;
		keys = k;
		int[] offsets = k.readPosition(picker.prefs);
		// The stored position is the widget centre; subtracting half the size gives the top-left
		// offset, e.g. centre x 100 with width 40 gives offsetX 80.
		offsetX = offsets[0] - w / 2;
		offsetY = offsets[1] - h / 2;
		bounds = new Rect(0, 0, w, h);
		layoutParams = new AbsoluteLayout.LayoutParams(w, h, 0, 0);
		// Places bounds and layout at the stored offsets before scaling uses them.
		shift(0, 0);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		// Drawing at a negative origin copies the w by h region starting at (xInBg, yInBg) into
		// the new bitmap.
		c.drawBitmap(picker.widgetBitmap, -xInBg, -yInBg, null);
		setImageBitmap(bm);
		applyColor();
		applyAlpha();
		applyScale(picker.prefs.getFloat(k.scaleKey, 1));
		setScaleType(ScaleType.FIT_XY);
		picker.container.addView(this);
		picker.widgetsByKey.put(k.colorKey, this);
	}

	private void applyScale(float f) {
		// Only the layout size is scaled; bounds keep the unscaled size, and the inset centres the
		// scaled view inside them, e.g. width 100 at 0.8 gives 80 wide with inset 10.
		layoutParams.width = (int) (bounds.width() * f);
		layoutParams.height = (int) (bounds.height() * f);
		insetX = (bounds.width() - layoutParams.width) / 2;
		insetY = (bounds.height() - layoutParams.height) / 2;
		updateLayout(offsetX, offsetY);
	}

	private void updateLayout(int x, int y) {
		layoutParams.x = picker.centerX + x + insetX;
		layoutParams.y = picker.centerY + y + insetY;
		setLayoutParams(layoutParams);
		invalidate();
	}

	private void applyAlpha() {
		setAlpha(picker.prefs.getBoolean(keys.enabledKey, true) ? 255 : 120);
	}

	public final void savePosition() {
		// Converts the top-left offset back to a centre, the inverse of the constructor's step.
		int cx = offsetX + bounds.width() / 2;
		int cy = offsetY + bounds.height() / 2;
		picker.prefs.edit().putString(keys.positionKey, cx + "," + cy).commit();
	}

	public final void move(int x, int y) {
		// x and y are deltas from the committed offset, so offsets and hit bounds stay unchanged
		// until shift.
		updateLayout(offsetX + x, offsetY + y);
	}

	public final void clearPrefs(SharedPreferences.Editor editor) {
		editor.remove(keys.positionKey).remove(keys.enabledKey).remove(keys.scaleKey);
	}

	public final void select() {
		if (picker.focusedWidget != null)
			picker.focusedWidget.setBackgroundResource(0);
		picker.focusedWidget = this;
		picker.controlsView.setVisibility(View.VISIBLE);
		setBackgroundResource(R.drawable.widget_selected);
		// Listeners are detached while setting values so that loading this widget's settings
		// causes no preference writes or toast.
		picker.enableToggle.setOnCheckedChangeListener(null);
		picker.enableToggle
				.setChecked(picker.prefs.getBoolean(keys.enabledKey, true));
		picker.enableToggle.setOnCheckedChangeListener(this);
		picker.zoomSeek.setOnSeekBarChangeListener(null);
		// Inverse of the progress mapping below: scale 1 gives progress 5.
		picker.zoomSeek.setProgress((int) (10 * picker.prefs.getFloat(keys.scaleKey, 1)) - 5);
		picker.zoomSeek.setOnSeekBarChangeListener(this);
	}


	public final void shift(int x, int y) {
		offsetX += x;
		offsetY += y;
		bounds.offsetTo(picker.centerX + offsetX, picker.centerY + offsetY);
		updateLayout(offsetX, offsetY);
	}

	public final void applyColor() {
		setColorFilter(picker.prefs.getInt(keys.colorKey, picker.themeColor),
				PorterDuff.Mode.SRC_ATOP);
	}

	public final boolean containsPoint(int x, int y) {
		return bounds.contains(x, y);
	}

	public final void openColorPicker() {
		Intent colorPicker = new Intent(picker, ColorPicker.class);
		colorPicker.putExtra("title", label + " " + picker.colorHint);
		colorPicker.putExtra("key", keys.colorKey);
		picker.startActivity(colorPicker);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		picker.prefs.edit().putBoolean(keys.enabledKey, isChecked).commit();
		applyAlpha();
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Each progress step is 10%, starting at 50%
		applyScale((5 + progress) / 10.f);
		picker.infoToast.setText("Size : " + (50 + progress * 10) + "%");
		picker.infoToast.show();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// Scale is saved only when dragging stops; onProgressChanged only updates the view.
		picker.prefs.edit().putFloat(keys.scaleKey, (5 + seekBar.getProgress()) / 10.f).commit();
	}

}
