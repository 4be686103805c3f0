/*
 * Checks how the engine's text helpers turn UTF-8 byte strings into bitmaps and how they open,
 * feed and close the engine's text editors. The bitmap tests pass an int[4] that each conversion
 * fills with the text's width and height, then the bitmap's width and height. They also read the
 * color-markup results that the conversion leaves in helper's static segment fields. The editor
 * tests open a popup through jhelper and find its editor and button as children of
 * helper.popupContent. They then check the notifyInputText message the engine gets, which carries
 * the four leading numbers, the text and the trailing number of the call.
 */
package com.lantenor.teon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.dortara.java.SurfaceEditText;
import com.dortara.java.helper;
import com.dortara.jni.jhelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// Text drawn for the engine's textures, and the text editors the engine opens (needs
// graphicsMode=NATIVE (robolectric.properties): legacy graphics give zero font metrics, so no bitmap)
public class TextTest extends EngineTest {
    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Smallest power of two not below n: 100 gives highestOneBit 64, which is not 100, so 128; 64
     * stays 64; 1 stays 1.
     */
    private static int pot(int n) {
        return Integer.highestOneBit(n) == n ? n : Integer.highestOneBit(n) << 1;
    }

    /**
     * A bitmap side is the text side rounded up to a power of two and capped at 2048; text 75 wide
     * gives a texture 128 wide.
     */
    private static void assertPowerOfTwoSizes(Bitmap bitmap, int[] out) {
        assertEquals(Math.min(pot(out[0]), 2048), out[2]);
        assertEquals(Math.min(pot(out[1]), 2048), out[3]);
        assertEquals(out[2], bitmap.getWidth());
        assertEquals(out[3], bitmap.getHeight());
    }

    @Test
    public void bitmapSidesAreThePowersOfTwoOfTheText() {
        int[] out = new int[4];
        Bitmap plain = jhelper.textToBitmapPOT(utf8("Hello"), out, 30, 0, 0);
        Paint paint = new Paint();
        paint.setTextSize(30);
        // The text width is measureText at the same size rounded up, so 74.2 becomes 75.
        assertEquals((int) Math.ceil(paint.measureText("Hello")), out[0]);
        // The strict greater-than checks hold only because neither measured side of "Hello" is
        // itself a power of two.
        assertTrue(out[1] > 30 && out[2] > out[0] && out[3] > out[1]);
        assertPowerOfTwoSizes(plain, out);
        // Empty text still gives a 1-pixel-wide text and bitmap, since pot(1) is 1.
        Bitmap empty = jhelper.colorTextToBitmapPOT(new byte[0], out, 30, 0, 0, Color.WHITE, Color.BLACK, 0);
        assertEquals(1, out[0]);
        assertEquals(1, empty.getWidth());
        assertPowerOfTwoSizes(empty, out);
    }

    @Test
    public void bitmapSidesAreCappedAt2048() {
        int[] out = new int[4];
        Bitmap wide = jhelper.colorTextToBitmapPOT(utf8("W".repeat(60)), out, 60, 0, 0, Color.WHITE, Color.BLACK, 0);
        // Sixty W's at size 60 measure wider than 2048, yet the bitmap stops at 2048.
        assertTrue(out[0] > 2048);
        assertEquals(2048, wide.getWidth());
        assertPowerOfTwoSizes(wide, out);
        Bitmap tall = jhelper.textToBitmapPOT(utf8("W"), out, 2100, 0, 0);
        assertTrue(out[1] > 2048);
        assertEquals(2048, tall.getHeight());
        assertPowerOfTwoSizes(tall, out);
    }

    @Test
    public void colorMarkupSplitsTheTextIntoSegments() {
        // In this markup each backslash-f code starts a segment of the text after it, "\\x" stays
        // as literal text, and the codes are dropped from textBuffer.
        jhelper.colorTextToBitmapPOT(utf8("ab\\f1cd\\xe\\fgh\\fzq"), new int[4], 20, 0, 0, Color.WHITE, Color.BLACK, 0);
        assertEquals("abcd\\xehq", helper.textBuffer.toString());
        assertEquals(4, helper.segmentCount);
        assertArrayEquals(new int[]{999, 1, 'g' - '0', 43}, Arrays.copyOf(helper.segmentTypes, 4));
        // Lengths count only the kept characters: "cd\\xe" after code 1 is five.
        assertArrayEquals(new int[]{2, 5, 1, 1}, Arrays.copyOf(helper.segmentLengths, 4));
    }

    /**
     * Only an exact ARGB match counts, so blended edge pixels of another color do not.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }

    @Test
    public void borderStylesDrawTheOutline() {
        byte[] text = utf8("Ho");
        // Style 0 draws no outline, style 1 outlines in the second color, and style 2 outlines in
        // black instead.
        assertFalse(hasPixel(jhelper.colorTextToBitmapPOT(text, new int[4], 40, 0, 0, Color.RED, Color.BLUE, 0), Color.BLUE));
        assertTrue(hasPixel(jhelper.colorTextToBitmapPOT(text, new int[4], 40, 0, 0, Color.RED, Color.BLUE, 1), Color.BLUE));
        Bitmap style2 = jhelper.colorTextToBitmapPOT(text, new int[4], 40, 0, 0, Color.RED, Color.BLUE, 2);
        assertTrue(hasPixel(style2, Color.BLACK));
        assertFalse(hasPixel(style2, Color.BLUE));
        int[] pair = helper.colorPairs[2];
        // With code 2 the text takes both colors of colorPairs[2], and neither passed color
        // appears.
        Bitmap coded = jhelper.colorTextToBitmapPOT(utf8("\\f2Ho"), new int[4], 40, 0, 0, Color.RED, Color.BLUE, 1);
        assertTrue(hasPixel(coded, pair[0]) && hasPixel(coded, pair[1]));
        assertFalse(hasPixel(coded, Color.RED) || hasPixel(coded, Color.BLUE));
        // An out-of-range style is only logged here; its bitmap is not checked.
        jhelper.colorTextToBitmapPOT(text, new int[4], 40, 0, 0, Color.RED, Color.BLUE, 3);
        assertLogged("immersion", "colorTextToBitmapPOT(): invaild strokeType 3");
    }

    @Test
    public void fontWidthMeasuresUtf8Text() {
        Paint paint = new Paint();
        paint.setTextSize(24);
        // The bytes are decoded as UTF-8, so the two-byte é and three-byte CJK characters measure
        // like the Java string.
        float width = jhelper.getFontWidth(utf8("héllo 世界"), 24);
        assertEquals(paint.measureText("héllo 世界"), width, 0.01f);
        assertTrue(width > paint.measureText("hello "));
    }

    private void openPopup(String text) {
        // Mode 2 opens the popup editor with a confirm button; 1, 2, 3, 4 and 5 come back in the
        // notifyInputText message.
        jhelper.ime(activity, 1, 2, 3, 4, 2, 5, 400, 0, text, true);
    }

    private static EditText popupEditor() {
        // The editor is the popup's first child and the confirm button its second.
        return (EditText) helper.popupContent.getChildAt(0);
    }

    @Test
    public void popupEditorSendsTheTextOnConfirm() {
        openPopup("hello");
        assertTrue(helper.popupWindow.isShowing());
        assertEquals("hello", popupEditor().getText().toString());
        Button confirm = (Button) helper.popupContent.getChildAt(1);
        assertEquals("Confirm", confirm.getText().toString());
        popupEditor().setText("hello world");
        confirm.performClick();
        // The edited text, not the initial one, is sent once; the popup is then dismissed and its
        // content emptied.
        assertEngine("notifyInputText 1 2 3 4 hello world 5");
        assertFalse(helper.popupWindow.isShowing());
        assertEquals(0, helper.popupContent.getChildCount());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void popupEditorSendsTheTextOnTheEditorAction() {
        jhelper.callIme_buffered(activity, 6, 7, 8, 9, 2, 10, 400, 0, "你好", false);
        // Under the zh-rCN locale the button label is localized.
        assertEquals("确定", ((Button) helper.popupContent.getChildAt(1)).getText().toString());
        // The keyboard's done action confirms as the button does.
        popupEditor().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEngine("notifyInputText 6 7 8 9 你好 10");
        assertFalse(helper.popupWindow.isShowing());
    }

    @Test
    public void passthruEditorSendsEachChange() {
        jhelper.callIme_passthru(activity, 11, 12, 13, 14, 1, 15, 400, 0);
        assertTrue(helper.popupWindow.isShowing());
        SurfaceEditText editor = (SurfaceEditText) helper.popupContent.getChildAt(0);
        editor.append("a");
        editor.append("b");
        // Passthru mode sends the whole current text after every change, so "a" then "ab".
        assertEngine("notifyInputText 11 12 13 14 a 15");
        assertEngine("notifyInputText 11 12 13 14 ab 15");
    }

    @Test
    public void imeCloseClosesThePopup() {
        // Mode 0 opens nothing.
        jhelper.ime(activity, 1, 2, 3, 4, 0, 5, 400, 0, "nothing", true);
        assertFalse(helper.popupWindow.isShowing());
        openPopup("bye");
        jhelper.ime_close();
        assertFalse(helper.popupWindow.isShowing());
        assertEquals(0, helper.popupContent.getChildCount());
        // Closing through ime_close sends no text to the engine.
        assertFalse(logs("teon").stream().anyMatch(m -> m.startsWith("notifyInputText")));
    }
}
