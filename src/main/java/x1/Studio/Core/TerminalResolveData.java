/*
 * Parses device list strings into Terminal objects. Each input string is one record made of fields
 * separated by "%comma%". Each field is a name and a value joined by "%equal%". DoingSub accepts
 * only 7-field records and returns a plain list of Terminal. Doing accepts only 10-field records,
 * reads three more field names, wraps each Terminal in its own TerminalGroup and passes the list
 * through SortByOnlineState, and GetTerminalIdArray reduces such a group list to the trimmed
 * device IDs of its usable entries. The methods share no instance state, so they can be called in
 * any order.
 */
package x1.Studio.Core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TerminalResolveData
{
	/// <summary>
	/// 子机配置解析
	/// </summary>
	public List<Terminal> DoingSub(String[] subset) 
	{
	    // This list is returned even when nothing parses, so DoingSub gives an empty list, never
	    // null; a null subset array throws NullPointerException at the length test below.
	    List<Terminal> listTerminal = new ArrayList<Terminal>(); //返回子机列表
	    if (subset.length > 0)
	    {
	        boolean check; //标识

	        for (int i = 0; i < subset.length; i++)
	        {
	            String subtemp = subset[i];
	            if (!(subtemp == null || subtemp.length() <= 0))
	            {
	                // split takes a regular expression, but "%comma%" has no special characters,
	                // so it matches literally; trailing empty pieces are dropped, so
	                // "a%comma%b%comma%" yields 2 fields, not 3, which matters for the field-count
	                // test below.
	                String[] term = subtemp.split("%comma%");

	                if (!(term == null || term.length <= 0))
	                {
	                    // check is reset for each record; the field loop or the catch sets it, and
	                    // it decides at the end whether this record is kept.
	                    check = false;
	                    
	                    int RezultCount = term.length;
	                    // Only records with exactly 7 fields go on; a record of 6 or 8 fields
	                    // skips straight to the next string with nothing logged.
	                    switch(RezultCount)
	                    {
	                    	case 7:
	                    		break;
	                    	default:
	            	        	continue;
	                    }
	                    
		                //子机Json
	                	Terminal terminal = new Terminal();
	                    
                        // Any null or empty field, a "type" other than 2, or a missing value or bad
                        // number where one is read, sets check and drops the whole record; an
                        // unknown field name is ignored.
	                    try
	                    {
                        for (int z = 0; z < RezultCount; z++)
                        {
                            if (term[z] == null)
                            {
                                check = true;
                                break;
                            }
                            if (term[z].length() == 0)
                            {
                                check = true;
                                break;
                            }
                            // split() never returns null, so the null test below never fires. A
                            // field with no "%equal%" yields a one-element array, and the
                            // "formid", "devid" and "type" branches index [1] without a length
                            // check; the catch after the loop drops such a record.
                            String[] termZ = term[z].split("%equal%");
                            if (termZ == null)
                            {
                                check = true;
                                break;
                            }
                            // Fields are matched by name, so their order does not matter, and a
                            // second field with the same name overwrites the value set by the
                            // first.
                            String Name = termZ[0]; //属性名

                            if (Name.equals("DevFlag"))
                            {
                                // A DevFlag with no value, such as "DevFlag%equal%", which split
                                // turns into one element, falls back to Normal, as does any flag
                                // text not listed here.
                                if (termZ.length == 2)
                                {
                                    String DevFlag = termZ[1];
                                    if (DevFlag.equals("hkdvr"))
                                    	terminal.setType(Terminal.TerminalType.DVR);
                                    else if (DevFlag.equals("H264"))
                                    	terminal.setType(Terminal.TerminalType.H264);
                                    else if (DevFlag.equals("H264_2"))
                                    	terminal.setType(Terminal.TerminalType.H264_2);
                                    else if (DevFlag.equals("MJPEG"))
                                    	terminal.setType(Terminal.TerminalType.MJPEG);
                                    else if (DevFlag.equals("hksipc"))
                                    	terminal.setType(Terminal.TerminalType.SIPC);
                                    else
                                    	terminal.setType(Terminal.TerminalType.Normal);
                                }
                                else
                                	terminal.setType(Terminal.TerminalType.Normal);
                            }
                            else if (Name.equals("formid"))
                            	terminal.FormId = Long.parseLong(termZ[1]);
                            else if (Name.equals("devid"))
                            	terminal.setDevId(termZ[1]);
                            else if (Name.equals("alias"))
                            {
                                if (termZ.length == 2)
                                {
                                	terminal.setName(termZ[1]);
                                }
                            }
                            else if (Name.equals("type"))
                            {
                                // A numeric type other than 2 ends the loop and discards the
                                // record, even though earlier fields already filled the Terminal;
                                // a non-numeric value throws and the catch discards it too.
                                if (Integer.parseInt(termZ[1]) != 2)
                                {
                                    check = true; //Group
                                    break;
                                }
                            }
                            else if (Name.equals("Count"))
                            {
                                if (termZ.length == 2)
                                {
                                	// SubCount and the channel total take the same number, so
                                	// "Count%equal%4" sets both to 4; a Count field with no value
                                	// leaves both unchanged.
                                	terminal.SubCount = Integer.parseInt(termZ[1]);
                                	terminal.setChannelTotalCount(terminal.SubCount);
                                }
                            }
                            else if (Name.equals("audio"))
                            {
                                if (termZ.length == 2)
                                {
                                	terminal.setAudioType( termZ[1]);
                                }
                            }
                        }
	                    }
	                    catch (Exception ee)
	                    {
	                    	check = true;
	                    }
	                    
	                    // Only a record whose fields all passed is added, in input order; DoingSub
	                    // does no sorting.
	                    if (!check)
	                    	listTerminal.add(terminal);
	                }
	            }
	        }
	    }
	    return listTerminal;
	}

	/// <summary>
	/// 解析
	/// </summary>
	public List<TerminalGroup> Doing(String[] terminaljs)
	{
	    List<TerminalGroup> listTerminalGroup = new ArrayList<TerminalGroup>(); //返回列表

	    if (terminaljs.length > 0)
	    {
	        boolean check; //标识

	        for (int i = 0; i < terminaljs.length; i++)
	        {
	            String subtemp = terminaljs[i];
	            if (!(subtemp == null || subtemp.length() <= 0))
	            {
	                // The same literal split as in DoingSub applies, so trailing empty fields are
	                // dropped before the count test.
	                String[] term = subtemp.split("%comma%");

	                if (!(term == null || term.length <= 0))
	                {
	                    check = false;

	                    int RezultCount = term.length;
	                    // Doing takes only records of exactly 10 fields, against 7 in DoingSub;
	                    // any other count skips the record.
	                    if (RezultCount != 10)
	                    	continue;
	                   
	                	Terminal terminal = new Terminal();
	                    
                        // Unlike DoingSub, the try sits inside this loop, so a field that throws
                        // is skipped and the record is still kept; a "formid" with no value or a
                        // bad number costs only that one field.
                        for (int z = 0; z < RezultCount; z++)
                        {
                            if (term[z] == null)
                            {
                                check = true;
                                break;
                            }
                            if (term[z].length() == 0)
                            {
                                check = true;
                                break;
                            }
                            String[] termZ = term[z].split("%equal%");
                            if (termZ == null)
                            {
                                check = true;
                                break;
                            }
                            String Name = termZ[0]; //属性名
                            try
                            {
	                            if (Name.equals("DevFlag"))
	                            {
	                                if (termZ.length == 2)
	                                {
	                                    String DevFlag = termZ[1];
	                                    
	                                    if (DevFlag.equals("hkdvr"))
	                                    	terminal.setType(Terminal.TerminalType.DVR);
	                                    else if (DevFlag.equals("H264"))
	                                    	terminal.setType(Terminal.TerminalType.H264);
	                                    else if (DevFlag.equals("H264_2"))
	                                    	terminal.setType(Terminal.TerminalType.H264_2);
	                                    else if (DevFlag.equals("MJPEG"))
	                                    	terminal.setType(Terminal.TerminalType.MJPEG);
	                                    else if (DevFlag.equals("hksipc"))
	                                    	terminal.setType(Terminal.TerminalType.SIPC);
	                                    else 
	                                    	terminal.setType(Terminal.TerminalType.Normal);
	                                }
	                                else
                                		terminal.setType(Terminal.TerminalType.Normal);
	                            }
	                            else if (Name.equals("formid"))
	                            	terminal.FormId = Long.parseLong(termZ[1]);
	                            else if (Name.equals("devid"))
	                            	terminal.setDevId(termZ[1]);
	                            else if (Name.equals("alias"))
	                            {
	                                if (termZ.length == 2)
	                                	terminal.setName(termZ[1]);
	                            }
	                            else if (Name.equals("type"))
	                            {
	                                // A numeric type other than 2 drops the record, because break
	                                // leaves the field loop with check set; a non-numeric type
	                                // throws instead, the per-field catch swallows it, and the
	                                // record survives.
	                                if (Integer.parseInt(termZ[1]) != 2)
	                                {
	                                    check = true; //Group
	                                    break;
	                                }
	                            }
	                            else if (Name.equals("Count"))
	                            {
	                                if (termZ.length == 2)
	                                {
	                                	terminal.SubCount = Integer.parseInt(termZ[1]);
	                                	terminal.setChannelTotalCount(terminal.SubCount);
	                                }
	                            }
	                            else if (Name.equals("audio"))
	                            {
	                                if (termZ.length == 2)
	                                	terminal.setAudioType(termZ[1]);
	                            }
	                            else if (Name.equals("admin"))
	                            {
	                                // Only the value 1 sets the owner flag; 0, any other number or
	                                // a bad number leaves the flag as the new Terminal has it.
	                                if (termZ.length == 2)
	                                	if (Integer.parseInt(termZ[1]) == 1)
			                                terminal.setOwner(true);
	                            }
	                            else if (Name.equals("status"))
	                            {
	                                // As with admin, only 1 changes the online flag, and every
	                                // other value leaves it untouched.
	                                if (termZ.length == 2)
	                                	if (Integer.parseInt(termZ[1]) == 1)
			                                terminal.setOnlineState(true);
	                            }
	                            else if (Name.equals("popedom"))
	                            {
	                                // Any integer is taken as the level with no range check; a bad
	                                // number is ignored by the catch.
	                                if (termZ.length == 2) 
	                                	terminal.setLevel(Integer.parseInt(termZ[1]));
	                            } 
                            }
                            catch (Exception ee)
                            {
                            	// 单个字段解析失败时忽略，继续解析其余字段
                            }
                        }
	                    
	                    // Each kept Terminal becomes its own TerminalGroup, so the result holds
	                    // one group per accepted record.
	                    if (!check)
	                    	listTerminalGroup.add(new TerminalGroup(terminal));
	                }
	            }
	        }
	    }
	    // SortByOnlineState returns null for an empty list, so Doing returns null, not an empty
	    // list, when no record is accepted, unlike DoingSub.
	    return SortByOnlineState(listTerminalGroup);
	}
	
    /// <summary>
    /// 根据在线状态排序
    /// </summary>
    public List<TerminalGroup> SortByOnlineState(List<TerminalGroup> listTerminalGroup)
    {
        // A null or empty list yields null rather than an empty list, and callers of Doing inherit
        // this.
        if (listTerminalGroup == null || listTerminalGroup.isEmpty())
        	return null;
            
        // The caller's list is sorted in place with TerminalGroupComparator, and that same list
        // instance is returned.
        Collections.sort(listTerminalGroup, new TerminalGroupComparator());
        return listTerminalGroup;
    }
    
    /// <summary>
    /// 获取列表中所有可用设备ID
    /// </summary>
    public String[] GetTerminalIdArray(List<TerminalGroup> listTerminalGroup)
    {
        // result stays null unless at least one ID is collected, so empty input and a list of only
        // unusable entries both give null.
        String[] result = null;

        List<String> list = null;
        if (listTerminalGroup != null && listTerminalGroup.size() > 0) 
        {
            list = new ArrayList<String>(); //遍历可用设备(单机)（原始）
            TerminalGroup tg; //列表中的单机
            Terminal t; //单机

            for (int i = 0; i < listTerminalGroup.size(); i++)
            {
                tg = listTerminalGroup.get(i);
                if (tg == null)
                	continue;
                
                t = tg.getGroup();
                if (t == null)
                	continue;
                
                // Entries of type Group, None or DVR_Sub_robot are skipped and contribute no ID.
                if (t.Type == Terminal.TerminalType.Group || 
              		t.Type == Terminal.TerminalType.None || 
              		t.Type == Terminal.TerminalType.DVR_Sub_robot) 
                	continue;
                
                String tempDevId = t.getDevId();
                if (tempDevId == null)
                {
                    // The logged index is the position in the input list, not in the result.
                    Log.v("GetTerminalIdArray", i + ",DevId is Null");
                    continue;
                }
                // IDs are trimmed before the empty test and before storing, so "  ab12 " is stored
                // as "ab12" and "   " is logged as empty and skipped; duplicate IDs are kept.
                if (tempDevId.trim().length() > 0) 
                {
                    list.add(tempDevId.trim());
                }
                else 
                {
                    Log.v("GetTerminalIdArray", i + ",DevId is empty");
                }
            }
        }

        if (list != null && list.size() > 0) 
        {
            // The array keeps the order in which IDs were collected, which is the input list's
            // order.
            result = new String[list.size()];
            for (int i = 0; i < list.size(); i++) 
            {
                result[i] = list.get(i);
                Log.v("IdArray", i + ":" +result[i]);
            }
            // The temporary list is cleared after copying, and the array keeps its own references
            // to the strings.
            list.clear();
        }
        return result;
    }
}
