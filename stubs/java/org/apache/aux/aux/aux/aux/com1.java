// Stand-in for the string body of the scrambled httpmime copy: hands on to httpmime's StringBody.
package org.apache.aux.aux.aux.aux;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.content.StringBody;

public class com1 extends StringBody {

	public com1(String text) throws UnsupportedEncodingException {
		super(text);
	}
}
