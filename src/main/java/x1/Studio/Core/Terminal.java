/*
 * Holds one device entry (a group, a DVR, one DVR channel or a camera stream) with its ids, parent
 * link, channel data, audio type, icon and online and owner flags, and is Serializable so it can
 * be passed whole. Setters normalize input as it arrives: setDevId and setAudioType trim and turn
 * null into an empty string, and setChannel and setTagId turn a DVR into DVR_Sub_robot. Readers
 * derive values lazily: getName falls back to DevId, getImageId fills in a default icon, and
 * getTypeStringForCall and getOnline turn state into text. Because setChannel and setTagId test
 * Type, call setType before them.
 */
package x1.Studio.Core;

import java.io.Serializable;
import java.util.Locale;

import x.quintezz.cam.R;

public class Terminal  implements Serializable {

	/**
	 * Fixed stream version; changing it makes instances serialized with the current value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * Never null: it starts empty and setDevId stores null as an empty string, so getName and
	 * getDevId can trim it without a check.
	 */
	private String DevId = "";
	
    private String AudioType = "";

    /**
     * -1 means no icon has been chosen yet; getImageId replaces any value below 1.
     */
    private int ImageId = -1;

    /**
     * -1 means unset; see setTagId for the DVR increment.
     */
    private int TagId = -1;

    public long FormId;

    public long parendid;

    public int SubCount;

    /**
     * Written only by setLevel and read by getLevel; -1 until set.
     */
    private int RightLevel = -1;

    public TerminalType Type = TerminalType.None;

    // 设备在线状态
    private Boolean OnlineState = false;

    //设备拥有者状态
    private Boolean OwnerState = false;

    // 如果是DVR设备,子通道号
    private int Channel = 0;

    public int index;

    // 该DVR总共有多少路通道
    private int ChannelTotalCount = 0;

    private String Name;

    public Terminal() {

	}

    public Terminal(String name, int image) {

        this.Name = name;

        this.ImageId = image;

    }

    // 复制终端
    public Terminal Copy()
    {
        // Type is set before setChannel, so a DVR source with Channel 0 or higher becomes
        // DVR_Sub_robot in the copy. TagId, RightLevel and index are not carried over and keep
        // their defaults.
        Terminal newTerminal = new Terminal(this.Name,this.ImageId);
        newTerminal.setType(this.Type);
        newTerminal.FormId = this.FormId;
        newTerminal.setParendId(this.parendid);
        newTerminal.setDevId(this.DevId);
        newTerminal.SubCount = this.SubCount;
        newTerminal.setOnlineState(this.OnlineState);
        newTerminal.setChannel(this.Channel);
        newTerminal.setChannelTotalCount(this.ChannelTotalCount);
        newTerminal.setAudioType(this.AudioType);
        newTerminal.setOwner(this.OwnerState);
        return newTerminal;
    }

    public enum TerminalType {

        None, Group, DVR, DVR_Sub_robot , H264 , H264_2 , MJPEG , SIPC , Normal

    }

    public String getName() {

        // When no name was given, the trimmed device id stands in, so the result is never null
        // because DevId is never null.
        if (null == this.Name) {

            return this.DevId.trim();

        } else {

            return this.Name.trim();

        }

    }

    public void setName(String name) {

        this.Name = name;

    }

    /**
     * Lazily assigns a default icon: while ImageId is below 1 (the default -1), every branch
     * stores the same drawable. That value is kept, so later calls return it directly.
     */
    public int getImageId() {

        // 设置设备图片

        if (this.ImageId < 1) {

            // 根据类型设置图标

            if (this.Type == TerminalType.Group) {

                this.setImageId(R.drawable.setting);

            } else if (this.Type == TerminalType.DVR) {

                this.setImageId(R.drawable.setting);

            } else if (this.Type == TerminalType.SIPC) {

                this.setImageId(R.drawable.setting);

            } else if (this.Type == TerminalType.DVR_Sub_robot) {

                this.setImageId(R.drawable.setting);

            } else {

                this.setImageId(R.drawable.setting);

            }

        }

        return this.ImageId;

    }

    public int getImageId(boolean IsExpanded, int Count) {

        // 设置设备图片

        if (this.Type == TerminalType.Group) {

            // A group gets the expanded icon only when it is expanded and has at least one child;
            // an expanded group with Count 0 gets the collapsed icon. The choice overwrites
            // ImageId, so a later getImageId() returns it too.
            if (IsExpanded && Count > 0) {

                this.setImageId(R.drawable.terminal05);

            } else {

                this.setImageId(R.drawable.terminal06);

            }

        }else {

            // Non-group types keep any icon already set and get the default only when ImageId is
            // below 1.
            this.getImageId();

        }

        return this.ImageId;

    }

    public void setImageId(int imageId) {

        this.ImageId = imageId;

    }

    /**
     *
     * @Title: getTypeStringForCall
     * @Description: get String by TerminalType
     * @return: String
     */
    public String getTypeStringForCall() {

        // Maps Type to the name used for calls. Normal maps to MPEG4, and None, Group and DVR
        // yield an empty string.
        String typeString = "";

        if (null != this.Type) {

            // DVR

            if (this.Type == TerminalType.DVR_Sub_robot) {

                typeString = "hkdvr";

            } else if (this.Type == TerminalType.SIPC) {

                typeString = "hksipc";

            }
            // H264

            else if (this.Type == TerminalType.H264) {

                typeString = "H264";

            } else if (this.Type == TerminalType.H264_2) {

                typeString = "H264_2";

            }
            // MJPEG

            else if (this.Type == TerminalType.MJPEG) {

                typeString = "MJPEG";

            }
            // MPEG4

            else if (this.Type == TerminalType.Normal) {

                typeString = "MPEG4";

            }

        }

        return typeString;

    }

    public void setType(TerminalType type) {

        this.Type = type;

    }

    public void setType(int type)
    {
        // Only 1 means Group; every other number, 0 included, resets Type to None.
        if (type == 1)this.Type = TerminalType.Group;
        else this.Type = TerminalType.None;
    }

    public long getParendId() {

        return this.parendid;

    }

    public void setParendId(long parendId) {

        this.parendid = parendId;

    }

    public String getDevId() {

        return this.DevId.trim();

    }

    public void setDevId(String id) {

        if (id != null) {

            this.DevId = id.trim();

        } else {

            this.DevId = "";

        }

    }

    public int getChannel() {

        return Channel;

    }

    public void setChannel(int value) {

        this.Channel = value;


        // A DVR with a channel of 0 or more becomes a channel entry: setChannel(0) on a DVR sets
        // Type to DVR_Sub_robot, while setChannel(-1) leaves it a DVR.
        if (this.Channel > -1&&this.Type == TerminalType.DVR) {

            this.setType(TerminalType.DVR_Sub_robot);

        }

    }

    public int getChannelTotalCount() {

        return this.ChannelTotalCount;

    }

    // 该DVR总共有多少路通道
    public void setChannelTotalCount(int Value) {

        this.ChannelTotalCount = Value;

    }

    public int getTagId() {

        return this.TagId;

    }

    public void setTagId(int value) {

        this.TagId = value;


        // On a DVR, a tag of 0 or more switches Type to DVR_Sub_robot and stores the tag plus one,
        // so setTagId(0) gives 1. Once the type has switched, later calls store the value
        // unchanged; setTagId(0) then gives 0.
        if (this.TagId > -1&&this.Type == TerminalType.DVR) {

            this.setType(TerminalType.DVR_Sub_robot);

            this.TagId++;
        }

    }

    // 获取设备在线状态
    public Boolean getOnlineState() {

        return this.OnlineState;

    }

    public void setOnlineState(boolean value) {

        this.OnlineState = value;

    }

    public String getOnline() {

        if (this.OnlineState) {

            // Chinese text is used only when the default locale reads exactly zh_CN; zh_TW or
            // plain zh get English.
            if(Locale.getDefault().toString().equals("zh_CN"))
            {
                return  "在线";
            }
            else return "Online";

        } else {

            if(Locale.getDefault().toString().equals("zh_CN")) {

                return  "离线";

            } else {
                return "Offline";
            }

        }

    }

    public int getIndex() {

        return index;

    }

    public void setIndex(int value) {

        this.index = value;

    }


    /**
     *
     * @Title: getAudioType
     * @Description: get AudioType
     * @return: String
     */
    public String getAudioType() {

        return AudioType;

    }

    public void setAudioType(String audioType) {
        if (audioType == null) {
            this.AudioType = "";
        } else {
            this.AudioType = audioType.trim();
        }
    }

    public boolean IsSupportAudio() {

        // AudioType is never null and is already trimmed by setAudioType, so this is true exactly
        // when a non-blank audio type was set.
        return getAudioType().trim().length() != 0;
    }

    // 设备拥有者状态
    public Boolean getOwner() {

        return OwnerState;

    }

    public void setOwner(boolean isOwner) {

        this.OwnerState = isOwner;

    }
    public void setLevel(int Level)
    {
        this.RightLevel =Level;
    }

    public int getLevel()
    {
        return RightLevel;
    }
    /**
     *
     * @Title: toString
     * @Description: toString
     * @see java.lang.Object#toString()
     * @return: String
     *
     */
    public String toString() {

        StringBuffer DevInfo = new StringBuffer();

        DevInfo.append("Name:");

        DevInfo.append(this.getName() == null ? "null" : this.getName());

        DevInfo.append(",Formid:");

        DevInfo.append(this.FormId);

        DevInfo.append(",Parendid:");

        DevInfo.append(this.parendid);

        DevInfo.append(",TerminalType:");

        // H264_2 and DVR_Sub_robot have no branch here and print as Unknown.
        if (this.Type == TerminalType.None) {

            DevInfo.append("None");

        } else if (this.Type == TerminalType.Group) {

            DevInfo.append("Group");

        } else if (this.Type == TerminalType.DVR) {

            DevInfo.append("DVR");

        } else if (this.Type == TerminalType.H264) {

            DevInfo.append("H264");

        }else if (this.Type == TerminalType.SIPC) {

            DevInfo.append("SIPC");

        }else if (this.Type == TerminalType.MJPEG) {

            DevInfo.append("MJPEG");

        }else if (this.Type == TerminalType.Normal) {

            DevInfo.append("Normal");

        } else {

            DevInfo.append("Unknown");

        }

        // Device details are appended only for types other than None and Group.
        if (this.Type != TerminalType.None && this.Type != TerminalType.Group) {

            DevInfo.append(",DevId:" + this.DevId);

            DevInfo.append(",SubCount:" + this.SubCount);

            DevInfo.append(",OnlineState:" + this.OnlineState);

            DevInfo.append(",AudioType:");

            if(AudioType!=null)
            {
                DevInfo.append(this.AudioType);
            }
            else
            {
                DevInfo.append("NULL");
            }

            // The value after this second OnlineState label is OwnerState.
            DevInfo.append(",OnlineState:" + this.OwnerState);

        }

        return DevInfo.toString();

    }
}
