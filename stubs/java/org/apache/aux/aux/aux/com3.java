// Stand-in for the multipart entity of the scrambled httpmime copy: hands on to httpmime's MultipartEntity.
package org.apache.aux.aux.aux;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

public class com3 extends MultipartEntity {

	public com3() {
		super();
	}

	/** addPart(FormBodyPart) */
	public void a(aux_2 part) {
		addPart(part);
	}

	/** addPart(String, ContentBody) */
	public void a(String name, ContentBody body) {
		addPart(name, body);
	}
}
