/*
 * One option of a filter, with a name, a value and a selection state, serialized as a JceStruct.
 * All three fields are read with true and written without null checks, under the numbers 0 to 2.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FilterOption extends JceStruct
{
    public boolean isSelected;
    public String optionName;
    public String optionValue;

    /**
     * New options start selected, since isSelected defaults to true.
     */
    public FilterOption()
    {
        this.optionName = "";
        this.optionValue = "";
        this.isSelected = true;
    }

    public FilterOption(String optionName, String optionValue, boolean isSelected)
    {
        this.optionName = optionName;
        this.optionValue = optionValue;
        this.isSelected = isSelected;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.optionName = inputStream.a(0, true);
        this.optionValue = inputStream.a(1, true);
        this.isSelected = inputStream.a(this.isSelected, 2, true);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.optionName, 0);
        outputStream.a(this.optionValue, 1);
        outputStream.a(this.isSelected, 2);
    }
}
