/*
 * Sample WaJSONModel whose annotated fields start with non-default values, covering how
 * JsonReflector reads and writes strings, booleans, floats and doubles.
 */
package cn.fenbedex.fensib.framework.yang.json;

class TestJsonModel extends WaJSONModel {

    private static final String SHOW_TAIL = "show_tail";
    private static final String TOP_GAP = "top_gap";
    private static final String SHOW_TAG = "show_tag";
    private static final String TAG = "tag";
    private static final String FLOAT = "float";
    /**
     * Keys are matched exactly, so the JSON must spell this one in capitals.
     */
    private static final String DOUBLE = "DOUBLE";

    @JsonKey(key = TAG)

    public String mTag;
    @JsonKey(key = SHOW_TAIL)
    private boolean mShowTail = true;
    @JsonKey(key = TOP_GAP)
    private boolean mHasTopGap = true;
    @JsonKey(key = SHOW_TAG)
    private boolean mShowTag = true;


    @JsonKey(key = FLOAT)
    public float mFloat = 0.1f;


    @JsonKey(key = DOUBLE)
    public double mDouble = 0.11111;

    private static final String OTHER = "other";
}
