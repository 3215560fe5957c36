package lanlavia.com;

import java.io.ByteArrayOutputStream;

/**
 * What a finished download hands its listener: the address, where it went (a file path or the
 * bytes in memory), the size the server announced and the bytes read.
 */
public class xdownloadInfo {
	public	String					url			=	"";
	/**
	 * Only one of savePath and data is set, by whichever constructor is used; the other stays
	 * null.
	 */
	public	String					savePath	=	null;
	public	ByteArrayOutputStream	data		=	null;
	/**
	 * The size the server announced, or -1 when it sent no length. readSize is what actually
	 * arrived.
	 */
	public	int						fileSize	=	0;
	public	int						readSize	=	0;

	public xdownloadInfo(String url, String savePath, int fileSize, int readSize) {
		this.url		=	url;
		this.savePath	=	savePath;
		this.fileSize	=	fileSize;
		this.readSize	=	readSize;
	}

	public xdownloadInfo(String url, ByteArrayOutputStream data, int fileSize, int readSize) {
		this.url		=	url;
		this.data		=	data;
		this.fileSize	=	fileSize;
		this.readSize	=	readSize;
	}
}
