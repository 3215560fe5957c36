/*
 * Wraps an XML string as an HTTP body: the constructor encodes it to UTF-8 once, the length is
 * that byte count, and writeTo drains the one shared stream, so the body can be sent only once.
 */
package lanlavia.com;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.AbstractHttpEntity;

public class xmlEntity extends AbstractHttpEntity 
{
	InputStream in=null;
	long size=0;
	public xmlEntity(String xml) 
	{
		try {
			byte[] buf=xml.getBytes("utf-8");
			in=new ByteArrayInputStream(buf);
			// Length counts encoded bytes, not characters; for example "é" counts as 2.
			size=buf.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public long getContentLength() {
		return size;
	}

	@Override
	public InputStream getContent() throws IOException ,IllegalStateException{
		return in;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (in == null || outstream == null) {
			return;
		}
		// copy the encoded xml body to the request stream
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.flush();
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

}
