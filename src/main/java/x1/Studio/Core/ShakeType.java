package x1.Studio.Core;

import android.content.Context;

/**
 * 查找手机的类型配置
 * 在 Config 表中 KeyName 为 ShakeType
 */
public class ShakeType extends Config {
    private String KeyName = "ShakeType";

    /**
     * 空构造函数
     */
    public ShakeType(){}

    /**
     * 带参数构造函数
     * @param context 安卓上下文
     */
    public ShakeType(Context context){
        // Passing the context to Config lets the parent prepare storage before Set or Get are
        // used.
        super(context);
    }

    /**
     * 设置查找手机的方式
     * @param context 安卓上下文
     * @param flag 要保存的标志值
     */
    public void Set(Context context,boolean flag){
        // Stores the flag in Config under the fixed key ShakeType, so all instances share one row.
        super.Set(context,KeyName,flag);
    }

    /**
     * 获取查找手机的方式
     * @param context 安卓上下文
     * @return 保存的标志值
     */
    public boolean Get(Context context){
       // Reads the same ShakeType key back; the default when nothing is stored comes from
       // Config.Get.
       return super.Get(context,KeyName);
    }
}
