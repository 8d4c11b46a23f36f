/*
 * A Volley JSON request that uploads one image as multipart/form-data and parses the UTF-8 reply
 * into a JSONObject. getBody decodes the bitmap and re-encodes it as PNG. getBodyContentType
 * announces the same boundary that getBody writes. The method passed to the constructor is used as
 * given, so it must be one that sends a body.
 */
package com.norbelio.virtual.network.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.norbelio.virtual.utils.Configure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the image at Configure.aCameraFielUrl as one multipart part named "file". The getBody override
 * takes the place of the requestBody passed to the constructor.
 */
public class UploadAvatarRequest extends JsonRequest<JSONObject> {

	/**
	 * Both the body's delimiter lines and the Content-Type header are built from this value. Each
	 * delimiter line is "--" followed by it.
	 */
	private static String boundary = "--------------yg";
	private static String contentType = "multipart/form-data";

	public UploadAvatarRequest(int method, String url, String requestBody,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, requestBody, listener, errorListener);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	/**
	 * 讀取圖像字節
	 */
	private static byte[] loadAvatarBytes() {

		byte[] bytes = null;

		// decodeFile returns null when the file is missing or cannot be decoded, and the caller
		// then sends a null body.
		Bitmap bitmap = BitmapFactory.decodeFile(Configure.aCameraFielUrl);
		if (bitmap != null) {

			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so quality 100 is ignored. Whatever the source format, the image is
			// fully decoded and re-encoded as PNG.
			bitmap.compress(format, 100, outputStream);

			bytes = outputStream.toByteArray();
		}

		return bytes;
	}

	/**
	 * 重載內容
	 */	
	@Override
	public byte[] getBody() {

		StringBuffer sb = new StringBuffer();
		// The part header is a delimiter line, Content-Disposition, Content-Type, then a blank
		// line that separates the headers from the image bytes.
		sb.append("--" + boundary).append("\r\n");
		sb.append("Content-Disposition: form-data;");
		sb.append(" name=\"file\";");
		sb.append(" filename=\"" + "avatar.png" + "\""); // 頭像文件
		sb.append("\r\n").append("Content-Type: image/png").append("\r\n")
				.append("\r\n");

		ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
		try {

			outputBytes.write(sb.toString().getBytes("utf-8"));
			byte[] avatar = loadAvatarBytes();
			if (avatar == null) {
				// With no image the whole body is null, and the headers already written are
				// discarded.
				return null;
			}
			outputBytes.write(avatar);
			outputBytes.write("\r\n".getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		sb = new StringBuffer();
		sb.append("--" + boundary + "--\r\n"); // 表单结尾
		try {
			outputBytes.write(sb.toString().getBytes("utf-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outputBytes.toByteArray();
	}

	/**
	 * 内容
	 */
	@Override
	public String getBodyContentType() {
		return contentType + "; boundary=" + boundary;
	}
}
