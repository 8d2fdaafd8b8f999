/*
 * Uploads local image files to "app/image/upload" by appending one HttpUploadFile per path to the
 * base task's upload list. Non-empty response text is then parsed by the base parser.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.net.base.HttpUploadFile;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ImageUploadRequest extends JsonApiTask {
	private List<String> filePaths;

	public ImageUploadRequest(Context c, List<String> filePaths) {
		super(c, true);
		this.filePaths = filePaths;
	}

	@Override
	public ArrayList<HttpUploadFile> getUploadFiles() {
		ArrayList<HttpUploadFile> files = super.getUploadFiles();

		// A null or empty path list leaves the base upload list as it was.
		if (filePaths != null && filePaths != null && filePaths.size() > 0) {
			for (int i = 0; i < filePaths.size(); i++) {
				HttpUploadFile file = new HttpUploadFile(filePaths.get(i));
				// Part names follow list order; e.g. three paths give file0, file1 and file2.
				file.setParameterName("file" + i);
				files.add(file);
			}
		}
		return files;
	}

	@Override
	public Object parseResponse(String result) {
		Logger.logInfo("GAO", "result:" + result);
		if(TextUtils.isEmpty(result)){
			return null;
		}
		return super.parseResponse(result);
	}

	@Override
	public String getApiPath() {
		return "app/image/upload";
	}

}
