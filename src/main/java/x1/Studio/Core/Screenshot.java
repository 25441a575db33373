/*
 * Plain holder for a screenshot's name, path, size, creation time and type, all strings defaulting
 * to empty, filled field by field or through the five-argument constructor in declaration order.
 */
package x1.Studio.Core;

/**
 *  截图数据类
 *  说明：用于保存屏幕截图的数据
 */

public class Screenshot {
    // 图片文件名称
    public  String Name = "";
    // 图片文件地址
    public  String FilePath = "";
    // 图片大小
    public  String Size = "";
    // 图片生成日期
    public  String Create = "";
    // 截图类型
    public  String Type = "";
    // 空的截图数据类
    public Screenshot(){}
    // 带参数的截图数据
    public Screenshot(
            String Name,
            String FilePath,
            String Size,
            String Create,
            String Type){
            this.Name = Name;
            this.FilePath = FilePath;
            this.Size = Size;
            this.Create = Create;
            this.Type = Type;
    }
}
