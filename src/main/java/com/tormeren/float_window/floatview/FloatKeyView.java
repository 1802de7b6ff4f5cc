/*
 * Draws one on-screen key and holds its configuration. When a background drawable is set, it is
 * mutated into a private copy, and setTag, setMacro and setRemove change only that copy's alpha
 * and colour filter. Tag 0 or 200 dims it, while any other tag restores full alpha and drops the
 * filter. The macro flag tints it green and the removed flag red, with green winning. When macroId
 * is set, onDraw writes that number near the bottom centre.
 */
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
 * Float key button. The public properties carry the fields of the key's config bean under the
 * same names in camelCase: keyType is the bean's type, while type holds its key_id and label its
 * key. Properties use -1 for unset; resetProperties sets most of them back, but startDelay,
 * nextVkey and waitTime are left unchanged.
 */
public class FloatKeyView extends View {
	/**
	 * Stored coordinates and page number; only their accessors touch them here.
	 */
	private float x0;
	private float y0;
	private int page;
	/**
	 * Private mutated copy of the view background, null until setBackground runs; each tint method
	 * skips its drawable work while it is null.
	 */
	private Drawable background;
	private boolean joystick;
	private boolean macro;
	private boolean removed;
	private boolean iconBlack;
	private boolean reset;
	private int macroId;
	public int sentyRJsX;
	private boolean scale;
	public int sentyRJsY;
	public int senVisualRJsX;
	public int senVisualRJsY;
	public int cursorControlSpeedX;
	public int cursorControlSpeedY;
	public int cursorRJsX;
	public int cursorRJsY;
	public int type;
	public String label;
	public int keyType;
	public int subType;
	public int show;
	public int sentyX;
	public int sentyY;
	public int speedyGua;
	public int clickTimes;
	public int angle;
	public int range;
	public int duration;
	public int jsLink;
	public int radius;
	public int alpha;
	public String keyCancel;
	public ArrayList<CFGSubPropertyMacro> macroKeys;
	public int nextVkey;
	public int waitTime;
	public int ban;
	public int startDelay;
	public int edgeDropframe;
	public int jsMode;
	public CFGSubPropertyKey shieldKey;
	public ArrayList<CFGSubPropertyJSLinkKey> rLinkKeys;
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
		// -1 means no number is drawn.
		this.macroId = -1;
		this.sentyRJsX = -1;
		this.sentyRJsY = -1;
		this.senVisualRJsX = -1;
		this.senVisualRJsY = -1;
		this.cursorControlSpeedX = -1;
		this.cursorControlSpeedY = -1;
		// Unlike most numeric properties, these start at 40 and 20 rather than -1.
		this.cursorRJsX = 40;
		this.cursorRJsY = 20;
		this.type = 0;
		this.label = "";
		this.keyType = 1;
		this.subType = 0;
		this.show = 1;
		this.sentyX = -1;
		this.sentyY = -1;
		this.speedyGua = -1;
		this.clickTimes = -1;
		this.angle = -1;
		this.range = -1;
		this.duration = -1;
		this.jsLink = -1;
		this.radius = -1;
		// A stored property only; the alpha of the drawn background is controlled separately by
		// setTag.
		this.alpha = 255;
		this.keyCancel = "";
		this.macroKeys = new ArrayList<CFGSubPropertyMacro>();
		this.nextVkey = 0;
		this.waitTime = 0;
		this.ban = -1;
		this.startDelay = -1;
		this.edgeDropframe = -1;
		this.jsMode = -1;
		this.shieldKey = null;
		this.rLinkKeys = new ArrayList<CFGSubPropertyJSLinkKey>();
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
			// Sizes come from AutoUtils width-based scaling: the text is 12 units high, with its
			// baseline 2 units above the bottom edge, so for macroId 7 the text 7 is centred at
			// width / 2. View.draw paints the background before onDraw, so the number lies on top
			// of it.
			this.paint.setColor(Color.WHITE);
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
			// While a background is set, the tag must be a non-null Integer, because getTag() is
			// unboxed to int.
			if ((int) getTag() == 0) {
				this.background.setAlpha(150);
			} else if ((int) getTag() == 200) {
				this.background.setAlpha(150);
			} else {
				// Clearing the filter here also removes any green or red tint, so setMacro or
				// setRemove must be called again after such a tag to restore it.
				this.background.clearColorFilter();
				this.background.setAlpha(255);
			}
		}
	}

	public void setMacro(boolean macro) {
		this.macro = macro;
		if (this.background != null) {
			// Green wins over red: a key flagged both macro and removed shows green, and setRemove
			// applies the same rule.
			if (macro) {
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
		// mutate() gives this view its own drawable state, so alpha and filters do not reach other
		// views sharing the resource. The argument must be non-null, since getBackground() would
		// otherwise return null here.
		this.background = getBackground().mutate();
	}

	/**
	 * Also left unchanged: type, label, the RJs, senVisual and cursor properties, macroId and the
	 * view flags. The lists are cleared in place rather than replaced, so references held
	 * elsewhere see them emptied.
	 */
	public void resetProperties() {
		keyType = 1;
		subType = 0;
		show = 1;
		sentyX = -1;
		sentyY = -1;
		speedyGua = -1;
		clickTimes = -1;
		angle = -1;
		range = -1;
		duration = -1;
		jsLink = -1;
		radius = -1;
		edgeDropframe = -1;
		jsMode = -1;
		ban = -1;
		shieldKey = null;
		rLinkKeys.clear();
		keys.clear();
		alpha = 255;
		keyCancel = "";
		macroKeys.clear();
	}
}
