// Stand-in for the file body of the scrambled httpmime copy: hands on to httpmime's FileBody.
package org.apache.aux.aux.aux.aux;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class prn extends FileBody {

	/** The char argument is unused: callers pass 0 (no charset). */
	public prn(File file, String mimeType, char unused) {
		super(file, mimeType);
	}
}
