/*
 * Stand-in for the FTP client class of the ftp4j library, which is not served by the package
 * registries this build uses. It has only the members that x1/Studio/Core/FtpUtil.java calls, and
 * hands the work on to commons-net: a real connection, login, directory change and binary
 * download in passive mode (ftp4j's default). A negative server reply becomes an IOException, as
 * ftp4j throws on one.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException {
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
			String reply = client.getReplyString();
			client.disconnect();
			throw new IOException("FTP connect refused: " + reply);
		}
	}

	public void login(String user, String password) throws IOException {
		if (!client.login(user, password)) {
			throw new IOException("FTP login failed: " + client.getReplyString());
		}
		client.enterLocalPassiveMode();
		if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
			throw new IOException("FTP binary mode failed: " + client.getReplyString());
		}
	}

	public void changeDirectory(String path) throws IOException {
		if (!client.changeWorkingDirectory(path)) {
			throw new IOException("FTP cwd failed: " + client.getReplyString());
		}
	}

	public String currentDirectory() throws IOException {
		String dir = client.printWorkingDirectory();
		if (dir == null) {
			throw new IOException("FTP pwd failed: " + client.getReplyString());
		}
		return dir;
	}

	/**
	 * Writes the remote file into localFile; a failed transfer leaves no local file behind.
	 */
	public void download(String remoteFileName, File localFile) throws IOException {
		boolean done = false;
		OutputStream out = new FileOutputStream(localFile);
		try {
			done = client.retrieveFile(remoteFileName, out);
		} finally {
			out.close();
			if (!done) {
				localFile.delete();
			}
		}
		if (!done) {
			throw new IOException("FTP download failed: " + client.getReplyString());
		}
	}
}
