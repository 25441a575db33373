/*
 * Describes one terminal found on the local network, built from a raw id, type string, HKID,
 * channel count, state code and audio text. The constructor turns the type string and state code
 * into the two enums. IsOk then checks that the fields are usable, and getTypeStringForCall turns
 * Type back into its call name. Copy clones a record field by field without repeating the TagId
 * increment that setTagId applies.
 */
package x1.Studio.Core;

import android.util.Log;

import java.io.Serializable;
import java.util.Locale;

import x.quintezz.cam.R;

public class TerminalLan  implements Serializable {

	/**
	 * Stream version for serialization; changing it breaks reading instances stored with the
	 * current value.
	 */
	private static final long serialVersionUID = -7050210544600464481L;

    public String Id = "";

    public TerminalLanType Type = TerminalLanType.None;

    public String videoType = "";

    public int HKID = -1;

    public int ChannelCount = 0;

    public TerminalLanState State = TerminalLanState.None;

    /**
     * 时间标签
     */
    private int TagId = -1;

    /**
     * 当终端时DVR 时，此属性有效
     */
    private int Channel = 0;

    /**
     * 终端名称
     */
    public String Name = "";

    /**
     *  图片ID
     */
    private int ImageId = -1;
    /**
    *  语音支持
    */
    private String AudioType = "";

    /**
     * 远程终端类型
     */
    public static enum TerminalLanType {

        None, MPEG4, hkdvr, H264, H264_2, MJPEG
    }

    /**
     * 远程终端状态
     */
    public static enum TerminalLanState {

        None, Online, OffLine
    }

	public TerminalLan() {

	}

    public TerminalLan(String id, String type, int hkid, int ChannelCount, int State,String audio)
    {
        this.Id = id;

        // Name starts as the id; only the public field can change it later.
        this.Name = id;
        // 根据 type 设置 终端类型
        if (type != null) {

            // Matching is case-insensitive, so HKDVR and hkdvr both map to hkdvr. Unknown strings
            // and null give None, which makes IsOk false.
            String temp = type.toLowerCase();

            if (temp.equals("hkdvr")) {

                this.Type = TerminalLanType.hkdvr;

            } else if (temp.equals("h264")) {

                this.Type = TerminalLanType.H264;

            } else if (temp.equals("h264_2")) {

                this.Type = TerminalLanType.H264_2;

            }else if (temp.equals("mpeg4")) {

                this.Type = TerminalLanType.MPEG4;

            } else if (temp.equals("mjpeg")) {

                this.Type = TerminalLanType.MJPEG;

            } else {

                this.Type = TerminalLanType.None;

            }

        } else {

            this.Type = TerminalLanType.None;

        }
        // 设置 HKID
        this.HKID = hkid;

        this.ChannelCount = ChannelCount;

        // Codes 1 and 2 both mean Online, and any other code, 0 included, means OffLine. State
        // stays None only with the no-argument constructor.
        if (State == 1 || State == 2) {

            this.State = TerminalLanState.Online;

        } else {

            this.State = TerminalLanState.OffLine;

        }

        // Unlike setAudioType, this keeps the text untrimmed; IsSupportAudio trims before testing.
        this.AudioType = audio == null ? "" : audio;

        Log.i("AudioType", AudioType);
    }

    // 用于复制终端
    public TerminalLan Copy() {

        TerminalLan newTerminal = new TerminalLan();

        newTerminal.Id= this.Id;

        newTerminal.Type = this.Type;

        // TagId is copied directly instead of through setTagId, which would add one again for an
        // hkdvr terminal. index is not copied and stays 0.
        newTerminal.TagId = this.TagId;

        newTerminal.ImageId = this.ImageId;

        newTerminal.videoType= this.videoType;

        newTerminal.Name = this.Name;

        newTerminal.HKID = this.HKID;

        newTerminal.ChannelCount = this.ChannelCount;

        newTerminal.State = this.State;

        newTerminal.setChannel(this.Channel);

        newTerminal.setAudioType(this.AudioType);

        return newTerminal;
    }

    /**
     *
     * @Title: getTagId
     * @Description: 时间标签
     * @return: int
     */
    public int getTagId() {

        return this.TagId;

    }

    /**
     *
     * @Title: setTagId
     * @Description: 时间标签
     * @return: void
     */
    public void setTagId(int value) {

        this.TagId = value;


        // DVR机器人时 子终端 id 通道
        if (this.TagId > -1 && this.Type == TerminalLanType.hkdvr) {

            // For an hkdvr terminal, a tag of 0 or more is stored plus one: setTagId(0) gives 1
            // and setTagId(-1) keeps -1. Each call starts from the given value, so the increment
            // does not pile up.
            this.TagId++;

        }

    }

    /**
     *
     * @Title: getChannel
     * @Description: 当终端时DVR 时，此属性有效
     * @return: int
     */
    public int getChannel() {

        return Channel;

    }

    /**
     *
     * @Title: setChannel
     * @Description: 当终端时DVR 时，此属性有效
     * @return: void
     */
    public void setChannel(int value) {

        this.Channel = value;

        if (this.Channel > -1 && this.Type == TerminalLanType.hkdvr) {

        }

    }

    /**
     *
     * @Title: getImageId
     * @Description: 图片ID
     * @return: int
     */
    public int getImageId() {

        // 设置设备图片
        if (this.ImageId < 1) {

            // 根据类型设置图标
            if (this.Type == TerminalLanType.hkdvr) {

                // Reached only while ImageId is below 1. Both branches store the same drawable,
                // which is kept for later calls.
                this.setImageId(R.drawable.setting);


            } else {

                this.setImageId(R.drawable.setting);

            }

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

        // None yields an empty string; each other type gives its call name.
        String typeString = "";

        if (null != this.Type) {

            if (this.Type == TerminalLanType.hkdvr) {

                typeString = "hkdvr";

            } else if (this.Type == TerminalLanType.H264) {

                typeString = "H264";

            }else if (this.Type == TerminalLanType.H264_2) {

                typeString = "H264_2";

            }else if (this.Type == TerminalLanType.MPEG4) {

                typeString = "MPEG4";

            } else if (this.Type == TerminalLanType.MJPEG) {

                typeString = "MJPEG";

            }

        }

        return typeString;

    }

    /**
     *
     * @Title: setAudioType
     * @Description: set AudioType
     * @return: void
     */
    public void setAudioType(String audioType) {
        if (audioType == null) {
            this.AudioType = "";
        } else {
            this.AudioType = audioType.trim();
        }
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

    public boolean IsSupportAudio() {

        // True only when the audio text has a non-blank character; constructor values are stored
        // untrimmed, so the trim here matters.
        return getAudioType().trim().length() != 0;
    }

    /**
     * 是否是有效的终端类型
     * @return
     */
    public boolean IsOk()
    {
        // Id is checked for null before Id.trim() runs, so this && order prevents a
        // NullPointerException. For example, id x, type h264, hkid 0, count 0, state 2 passes,
        // while hkid -1 or type foo fails.
        return Id != null
                && Type != TerminalLanType.None
                && HKID > -1
                && ChannelCount > -1
                && State != TerminalLanState.None
                && Id.trim().length() > 0;
    }

    // 获取设备在线状态文字
    public String getOnline() {

        // The text depends only on the locale, not on State, and Chinese is used only when the
        // default locale reads exactly zh_CN.
        if(Locale.getDefault().toString().equals("zh_CN")) {

            return "在线";
        }
        else return "Online";
    }

    public int index;
    public int getIndex() {

        return index;

    }

    public void setIndex(int value) {

        this.index = value;

    }
}
