/*
 * Downloads one file from an FTP server on a separate thread using the ftp4j client. The
 * constructor only stores the connection details and paths; calling start() runs run(), which
 * connects, logs in, moves to the remote directory and saves the named file locally.
 */
package x1.Studio.Core;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;

import x1.Studio.Ali.Global;

public class FtpUtil extends Thread {
    private String host = null;
    private int port;
    private String userName = null;
    private String pwd = null;
    private String fileName = null;
    private String filePath = null;
    private String localPath = null;
    private String localName = null;

    /**
     * The argument order differs from the field order: credentials first, then host and port, then
     * remote directory and file name, then local directory and file name.
     */
    public FtpUtil(String userName, String pwd, String host, int port,
                   String filePath, String fileName, String localPath,
                   String localName) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.pwd = pwd;
        this.fileName = fileName;
        this.filePath = filePath;
        this.localPath = localPath;
        this.localName = localName;
    }

    @Override
    public void run() {

        // A failure at any step is printed and ends the thread, and the caller receives no result
        // or signal.
        try {
            FTPClient ftpClient = new FTPClient();

            ftpClient.connect(host, port);
            ftpClient.login(userName, pwd);
            System.out.println(filePath);
            ftpClient.changeDirectory(filePath);
            String dir = ftpClient.currentDirectory();
            System.out.println("连接：" + dir);
            // Called with the local directory before the download writes into it.
            Global.CheckDir(localPath);

            // The remote name is resolved relative to the directory entered above, and the local
            // file is localName inside localPath.
            ftpClient.download(fileName, new File(localPath, localName));
            System.out.println("下载完成");
        } catch (Exception e) {

            e.printStackTrace();

        }
    }

}
