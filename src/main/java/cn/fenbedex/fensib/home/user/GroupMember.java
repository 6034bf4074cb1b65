/*
 * Holds one group member read through JsonKey-annotated fields, plus a local selected flag that
 * has no JSON key; members compare equal by memberId alone.
 */
package cn.fenbedex.fensib.home.user;

import cn.fenbedex.fensib.framework.yang.json.JsonKey;

public class GroupMember {
    @JsonKey(key = "career_text")
    private  String career;
    @JsonKey(key = "name")
    private String memberName;
    @JsonKey(key = "color")
    private String colorHex;
    @JsonKey(key = "id")
    private int memberId;
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCareer() {
        return career;
    }

    public String getMemberName() {
        return memberName;
    }

    /**
     * Drops the first character of colorHex and reads the rest as hex, so "#112233" becomes
     * "FF112233", is split into 0xFF11 and 0x2233, and gives 0xFF112233. Input longer than eight
     * digits keeps only the first eight, and null gives 0, which is fully transparent black.
     */
    public int getColorInt() {
        if (colorHex == null) return 0;
        String rawRed = colorHex.substring(1);
        int length = rawRed.length();

        // pad missing leading digits with F so short colors become opaque ARGB
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < 8 - length; i++) {
            buffer.append("F");
        }
        buffer.append(rawRed);

        String a = buffer.substring(0, 4);
        String r = buffer.substring(4, 8);

        int i = Integer.parseInt(a, 16) & 0xffff;
        int ii = Integer.parseInt(r, 16) & 0xffff;

        int full = i << 16;
        full = full | ii;
        return full;

    }

    public int getMemberId() {
        return memberId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || ! (obj instanceof GroupMember)) return false;
        GroupMember member = (GroupMember) obj;
        if (member.memberId == memberId) return true;
        return false;
    }
}
