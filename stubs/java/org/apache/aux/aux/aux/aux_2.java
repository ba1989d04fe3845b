// Stand-in for the form body part of the scrambled httpmime copy: hands on to httpmime's FormBodyPart.
package org.apache.aux.aux.aux;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ContentBody;

public class aux_2 extends FormBodyPart {

	public aux_2(String name, ContentBody body) {
		super(name, body);
	}
}
