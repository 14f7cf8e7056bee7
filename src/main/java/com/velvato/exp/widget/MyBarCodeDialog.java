/*
 * Dialog showing the current user's name, avatar and a QR code built from the configured scan URL
 * plus the user's uri. ZXing encodes the QR code in memory, and the resulting bitmap is set
 * directly on the ImageView.
 */
package com.velvato.exp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvato.common.config.Config;
import com.velvato.common.context.AppContext;
import com.velvato.common.context.AppUser;
import com.velvato.common.utils.GstoneUtil;
import com.velvato.exp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码名片。内容为“…Matrix.do?v=…&u=<uri>”，扫码方取第二个参数的值作为对方uri。
 */
public class MyBarCodeDialog extends Dialog {

	public MyBarCodeDialog(Context context) {
		super(context, R.style.PayStyleDialog);
		setContentView(R.layout.dialog_my_barcode);
		setCanceledOnTouchOutside(true);
		AppUser user = AppContext.getCurrentUser();
		((TextView) findViewById(R.id.my_barcode_name_tv)).setText(user.getName());
		((SimpleDraweeView) findViewById(R.id.my_barcode_avatar_iv)).setImageURI(GstoneUtil.getHeadUri(user.getAvatarPath()));
		// 240 dp converted to pixels, e.g. 480 px at density 2; the bitmap is size by size pixels.
		int size = (int) (240 * context.getResources().getDisplayMetrics().density);
		try {
			((ImageView) findViewById(R.id.my_barcode_qr_iv)).setImageBitmap(
					encode(Config.getScanBarcodeUrl() + "&u=" + user.getUri(), size));
		} catch (WriterException e) {
			// If encoding fails, the dialog still shows, just without the QR bitmap.
			e.printStackTrace();
		}
	}

	private static Bitmap encode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Uses a one-module quiet zone instead of ZXing's wider default margin, so the code fills
		// more of the image.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Dark modules become opaque black and light ones opaque white, written row by row
				// into the ARGB array.
				pixels[y * size + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
