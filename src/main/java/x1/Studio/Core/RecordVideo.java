/*
 * Plain holder for a recorded video's name, path, size and creation time, kept as strings that
 * default to empty and are set directly or through the four-argument constructor.
 */
package x1.Studio.Core;

/**
 * 录制视频数据类
 * 说明：用于保存录制视频的相关数据
 */

public class RecordVideo {
    // 视频文件名称
    public String Name = "";
    // 视频文件地址
    public String FilePath = "";
    // 视频大小
    public  String Size = "";
    // 视频生成日期
    public  String Create = "";
    // 空的视频数据类
    public RecordVideo(){}
    // 带参数的视频数据类
    public RecordVideo(
            String Name,
            String FilePath,
            String Size,
            String Create){
        this.Name = Name;
        this.FilePath = FilePath;
        this.Size = Size;
        this.Create = Create;
    }
}
