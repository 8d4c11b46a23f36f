/*
 * A Volley POST that uploads each path in a list as its own multipart/form-data part and parses
 * the UTF-8 reply into a JSONObject. getBody walks the list in order and reads each file's raw
 * bytes. It writes one part per readable file, named file1, file2 and so on by list position.
 * getBodyContentType announces the boundary that getBody writes. The list is held by reference, so
 * changes made to it before the body is built change what is sent.
 */
package com.norbelio.virtual.network.upload;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.norbelio.virtual.MyApplication;
import com.norbelio.virtual.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMutiFileRequest extends JsonRequest<JSONObject> {
	private static String boundary = "yougou";
	private static String contentType = "multipart/form-data";
	/**
	 * 需要上传的图片文件
	 */
	private List<String> files;

	/**
	 * @param files
	 *            需要上传的图片文件
	 */
	public UploadMutiFileRequest(String url, List<String> files,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(Method.POST, url, null, listener, errorListener);

		// A null list fails at construction with a RuntimeException. An empty list is accepted and
		// produces a body holding only the closing delimiter.
		if (files == null) {
			throw new RuntimeException("files不能为空");
		}
		this.files = files;
	}

	/**
	 * Returns the file's bytes from FileUtils.readBytes without re-encoding them, or null when the
	 * read throws IOException.
	 */
	public static byte[] readFileBytes(String sourceFileUri, String fileName,
			Bitmap.CompressFormat format) {
		byte[] bytes = null;

		try {
			bytes = FileUtils.readBytes(sourceFileUri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * 解析response
	 */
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
	 * post請求body
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
		for (int i = 0; i < files.size(); i++) {
			StringBuffer sb = new StringBuffer();
			String path = files.get(i);
			File newFile = new File(path);

			// Part names follow list position, not success: if the second file fails, the body
			// holds file1 and file3.
			String key = "file" + (i + 1);
			String fileName = newFile.getName();
			// The extension is the text after the last dot, so "a.JPG" gives "JPG" and
			// Content-Type image/JPG. With no dot, lastIndexOf returns -1 and the whole name is
			// used.
			String extension = fileName.substring(
					fileName.lastIndexOf(".") + 1, fileName.length());
			String contentTypeHeader = "Content-Type: image/" + extension;
			Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
			if (extension.equalsIgnoreCase("png")) {
				format = Bitmap.CompressFormat.PNG;
			} else if (extension.equalsIgnoreCase("jpg")
					|| extension.equalsIgnoreCase("jpeg")) {
				format = Bitmap.CompressFormat.JPEG;
			}
			byte[] fileBytes = readFileBytes(path, fileName, format);
			// An unreadable file is logged, reported by toast and skipped, and the rest of the
			// upload continues.
			if (null == fileBytes) {
				Log.e("fileupload", path);
				MyApplication.showToast(path + "文件解析失败");
				continue;
			}
			sb.append("--" + boundary).append("\r\n");
			sb.append("Content-Disposition: form-data;");
			sb.append(" name=\"" + key + "\";");
			sb.append(" filename=\"" + fileName + "\"");
			sb.append("\r\n").append(contentTypeHeader).append("\r\n")
					.append("\r\n");
			try {
				outputBytes.write(sb.toString().getBytes("utf-8"));
				outputBytes.write(fileBytes);
				outputBytes.write("\r\n".getBytes("utf-8"));
			} catch (IOException e) {
				e.printStackTrace();
				// A single write failure makes the whole body null.
				return null;
			}
		}

		StringBuffer sb = new StringBuffer();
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
		// The boundary here must match the one getBody writes between parts.
		return contentType + "; boundary=" + boundary;
	}
}
