package com.tormeren.float_window.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormeren.data.bean.CFGSubPropertyJSLinkKey;
import com.tormeren.data.bean.CFGSubPropertyKey;
import com.tormeren.data.bean.CFGSubPropertyMacro;

import java.util.ArrayList;

/**
 * Float key button. Properties use -1 for unset; resetProperties sets most of them back, but
 * maxValue, priority and flags are left unchanged.
 */
public class FloatKeyView extends View {
	private float x0;
	private float y0;
	private int page;
	private Drawable background;
	private boolean joystick;
	private boolean macro;
	private boolean removed;
	private boolean iconBlack;
	private boolean reset;
	private int macroId;
	public int keyCode;
	private boolean scale;
	public int slotIndex;
	public int rowIndex;
	public int columnIndex;
	public int sequence;
	public int layer;
	public int width;
	public int height;
	public int type;
	public String label;
	public int scaleMode;
	public int offset;
	public int repeat;
	public int keyValue;
	public int joyValue;
	public int axis;
	public int direction;
	public int delay;
	public int holdTime;
	public int strength;
	public int deadzone;
	public int sensitivity;
	public int alpha;
	public String note;
	public ArrayList<CFGSubPropertyMacro> macros;
	public int priority;
	public int flags;
	public int minValue;
	public int maxValue;
	public int startValue;
	public int endValue;
	public CFGSubPropertyKey key;
	public ArrayList<CFGSubPropertyJSLinkKey> jsLinks;
	public ArrayList<CFGSubPropertyKey> keys;
	private Context context;
	private Paint paint;

	public FloatKeyView(Context context) {
		super(context);
		this.background = null;
		this.joystick = false;
		this.macro = false;
		this.removed = false;
		this.iconBlack = false;
		this.reset = true;
		this.macroId = -1;
		this.keyCode = -1;
		this.slotIndex = -1;
		this.rowIndex = -1;
		this.columnIndex = -1;
		this.sequence = -1;
		this.layer = -1;
		this.width = 40;
		this.height = 20;
		this.type = 0;
		this.label = "";
		this.scaleMode = 1;
		this.offset = 0;
		this.repeat = 1;
		this.keyValue = -1;
		this.joyValue = -1;
		this.axis = -1;
		this.direction = -1;
		this.delay = -1;
		this.holdTime = -1;
		this.strength = -1;
		this.deadzone = -1;
		this.sensitivity = -1;
		this.alpha = 255;
		this.note = "";
		this.macros = new ArrayList<CFGSubPropertyMacro>();
		this.priority = 0;
		this.flags = 0;
		this.minValue = -1;
		this.maxValue = -1;
		this.startValue = -1;
		this.endValue = -1;
		this.key = null;
		this.jsLinks = new ArrayList<CFGSubPropertyJSLinkKey>();
		this.keys = new ArrayList<CFGSubPropertyKey>();
		this.context = context;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public float getX0() {
		return x0;
	}

	public void setX0(float x0) {
		this.x0 = x0;
	}

	public float getY0() {
		return y0;
	}

	public void setY0(float y0) {
		this.y0 = y0;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean getJoystick() {
		return joystick;
	}

	public boolean getScale() {
		return scale;
	}

	public void setScale(boolean scale) {
		this.scale = scale;
	}

	public void setJoystick(boolean joystick) {
		this.joystick = joystick;
	}

	public boolean getMacro() {
		return macro;
	}

	public boolean getIconBlack() {
		return iconBlack;
	}

	public void setIconBlack(boolean iconBlack) {
		this.iconBlack = iconBlack;
	}

	public boolean getReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	public int getMacroId() {
		return macroId;
	}

	public void setMacroId(int macroId) {
		this.macroId = macroId;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (macroId != -1) {
			this.paint.setColor(Color.WHITE);
			// Draws the macro number centred near the bottom edge, with text size and margin
			// scaled by auto-layout. It only draws when a macro is assigned.
			this.paint.setTextSize(com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(12));
			this.paint.setTextAlign(Paint.Align.CENTER);
			String macroStr = String.valueOf(macroId);
			canvas.drawText(macroStr, getWidth() / 2, getHeight() - com.zhy.autolayout.utils.AutoUtils.getPercentWidthSize(2), paint);

		}
		super.onDraw(canvas);
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		if (this.background != null) {
			// The tag must be an Integer, or the cast throws. Tags 0 and 200 dim the background to
			// alpha 150; any other value clears the tint and restores full opacity.
			if ((int) getTag() == 0) {
				this.background.setAlpha(150);
			} else if ((int) getTag() == 200) {
				this.background.setAlpha(150);
			} else {
				this.background.clearColorFilter();
				this.background.setAlpha(255);
			}
		}
	}

	public void setMacro(boolean macro) {
		this.macro = macro;
		if (this.background != null) {
			if (macro) {
				// The macro tint, green, takes priority over the removed tint, red. setRemove
				// applies the same order.
				this.background.setColorFilter(Color.parseColor("#00ff00"), PorterDuff.Mode.SRC_IN);
			} else if (removed) {
				this.background.setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_IN);
			} else {
				this.background.clearColorFilter();
			}
		}
	}

	public void setRemove(boolean remove) {
		this.removed = remove;
		if (this.background != null) {
			if (macro) {
				this.background.setColorFilter(Color.parseColor("#00ff00"), PorterDuff.Mode.SRC_IN);
			} else if (remove) {
				this.background.setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_IN);
			} else {
				this.background.clearColorFilter();
			}
		}
	}

	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		// mutate() gives this view its own drawable state, so alpha and colour filters do not
		// spread to other views sharing the same drawable.
		this.background = getBackground().mutate();
	}

	public void resetProperties() {
		scaleMode = 1;
		offset = 0;
		repeat = 1;
		keyValue = -1;
		joyValue = -1;
		axis = -1;
		direction = -1;
		delay = -1;
		holdTime = -1;
		strength = -1;
		deadzone = -1;
		sensitivity = -1;
		startValue = -1;
		endValue = -1;
		minValue = -1;
		key = null;
		jsLinks.clear();
		keys.clear();
		alpha = 255;
		note = "";
		macros.clear();
	}
}
