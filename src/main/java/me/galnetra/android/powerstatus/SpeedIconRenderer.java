/*
 * Draws the network speed status-bar icon into one reused square bitmap. The constructor derives
 * every text size from the status_icon_size dimension, and renderIcon picks one of two layouts on
 * each call. The two-line layout right-aligns upload on top and download below. The single-line
 * layout centres the summed speed over a unit label. Both paints are shared and changed on every
 * call, so each branch sets again the size, scale and typeface it needs. Calls must not overlap,
 * and the caller must finish with the returned bitmap before the next render overwrites it.
 */
package me.galnetra.android.powerstatus;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import me.galnetra.android.powerstatus.pro.R;

@TargetApi(Build.VERSION_CODES.M)
public class SpeedIconRenderer {
    /**
     * Square edge length in pixels; it is both the bitmap size and the base for every text size
     * and baseline.
     */
    private final int iconSize;
    /**
     * Created lazily and reused across renders; it is made again only when it is null or has been
     * recycled.
     */
    private Bitmap iconBitmap;
    /**
     * One canvas that is pointed at the current bitmap on every render.
     */
    private Canvas canvas;
    private final Paint valuePaint;
    private final Paint unitPaint;

    /**
     * Worked sizes for a 48 px icon: value 48/1.95 ≈ 24.6, single 48/1.5 = 32, small 24.6/1.2 ≈
     * 20.5, unit 32/1.5 ≈ 21.3.
     */
    private final float valueTextSize;
    private final float smallTextSize;
    private final float singleTextSize;
    private final float unitTextSize;

    public SpeedIconRenderer(Context context) {
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.status_icon_size);
        canvas = new Canvas();
        valuePaint = new TextPaint();
        unitPaint = new TextPaint();

        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setFakeBoldText(true);
        valueTextSize = iconSize / 1.95f;
        singleTextSize = iconSize / 1.5f;
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        unitPaint.setAntiAlias(true);
        unitPaint.setColor(Color.WHITE);
        unitPaint.setFakeBoldText(true);
        smallTextSize = valueTextSize / 1.2f;
        unitTextSize = singleTextSize / 1.5f;
        unitPaint.setTextSize(smallTextSize);
        unitPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // Letter spacing needs API 21, so it is set only on those devices; tighter digits help the
        // value fit the icon width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            valuePaint.setLetterSpacing(-0.06f);
        }
    }

    /**
     * Returns the shared bitmap, so the next call erases and redraws the same object. With bitMode
     * 1, up and down are scaled to bits before formatting.
     */
    public Bitmap renderIcon(long up, long down, boolean secondLine) {
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            iconBitmap = createBitmap(iconSize, iconSize);
        }
        iconBitmap.eraseColor(Color.TRANSPARENT);      // clear the icon bitmap
        canvas.setBitmap(iconBitmap);  // set to use iconBitmap to draw

        // unit 1 shows bits, so convert bytes to bits
        if (AppUtils.bitMode == 1) {
            // Values are multiplied by 8 in place, so formatSize and the sum below both see bits.
            up = up * 8;
            down = down * 8;
        }
        // The two-line layout puts each direction on its own row. The single-line layout shows
        // their sum.
        if (secondLine) {

            String upString = AppUtils.formatSize(up);
            String downString = AppUtils.formatSize(down);
            valuePaint.setTextScaleX(0.9f);
            unitPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            unitPaint.setTextScaleX(0.9f);
            // Each string is checked at full length, unit included. If either is 5 characters or
            // more, both rows shrink (value ×0.85, unit ×0.9), so the two rows keep the same size.
            if (upString.length() < 5 && downString.length() < 5) {
                valuePaint.setTextSize(valueTextSize);
                unitPaint.setTextSize(smallTextSize);
            } else {
                valuePaint.setTextSize(valueTextSize * 0.85f);
                unitPaint.setTextSize(smallTextSize * 0.9f);
            }

            // formatSize's result must be non-empty. Its last character is drawn as a smaller
            // unit and the rest as the value.
            String upText = upString.substring(0, upString.length() - 1);
            String upUnit = upString.substring(upString.length() - 1, upString.length());
            String downText = downString.substring(0, downString.length() - 1);
            String downUnit = downString.substring(downString.length() - 1, downString.length());
            // Widths are measured after the sizes are set, so the right-alignment below matches
            // what is drawn.
            float valueUpWidth = valuePaint.measureText(upText);
            float unitUpWidth = unitPaint.measureText(upUnit);
            float valueDownWidth = valuePaint.measureText(downText);
            float unitDownWidth = unitPaint.measureText(downUnit);

            // The unit ends flush with the right edge and the value sits just left of it: x =
            // iconSize − unitWidth − valueWidth. The baselines at 48% and 95% of the height split
            // the icon into two rows.
            canvas.drawText(upText, iconSize - unitUpWidth - valueUpWidth, iconSize * 0.48f, valuePaint);
            canvas.drawText(upUnit, iconSize - unitUpWidth, iconSize * 0.48f, unitPaint);
            canvas.drawText(downText, iconSize - unitDownWidth - valueDownWidth, iconSize * 0.95f, valuePaint);
            canvas.drawText(downUnit, iconSize - unitDownWidth, iconSize * 0.95f, unitPaint);
        } else {
            // The other branch may have left different sizes and a bold unit typeface on these
            // paints, so all of them are set again here.
            valuePaint.setTextSize(singleTextSize);
            valuePaint.setFakeBoldText(true);
            valuePaint.setTextScaleX(0.9f);
            unitPaint.setTextSize(unitTextSize);
            unitPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            unitPaint.setTextScaleX(0.9f);
            // The sum is formatted after any bit conversion, so it is in the same unit as the
            // two-line rows.
            String sumString = AppUtils.formatSize(up + down);
            String valueString = sumString.substring(0, sumString.length() - 1);
            String unitString = sumString.substring(sumString.length() - 1, sumString.length());
            String unitStringSub;
            // Only bitMode 0 gets the byte suffix; any other value is labelled as bits.
            if (AppUtils.bitMode == 0) {
                unitStringSub = unitString + "B/s";
            } else {
                unitStringSub = unitString + "bps";
            }
            // The value shrinks to 90% when the part before the unit is 4 characters or more.
            if (valueString.length() >= 4) {
                valuePaint.setTextSize(singleTextSize * 0.90f);
            } else {
                valuePaint.setTextSize(singleTextSize);
            }

            float valueWidth = valuePaint.measureText(valueString);
            float unitWidth = unitPaint.measureText(unitStringSub);
            // Centring: for a 48 px icon and a 30 px wide value, x = (48 − 30) / 2 = 9.
            float startXLabel = (iconSize - valueWidth) / 2.0f;
            float startXUnit = (iconSize - unitWidth) / 2.0f;

            canvas.drawText(valueString,  startXLabel,iconSize * 0.55f, valuePaint);
            canvas.drawText(unitStringSub,  startXUnit,iconSize * 0.95f, unitPaint);
        }
        return iconBitmap;
    }

    /**
     * On OutOfMemoryError it asks for a garbage collection and tries once more. A second failure
     * is thrown to the caller.
     */
    protected static Bitmap createBitmap(int width, int height) {
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
