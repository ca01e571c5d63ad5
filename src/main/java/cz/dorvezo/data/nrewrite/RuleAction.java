package cz.dorvezo.data.nrewrite;

/**
 * Action of a rule; the type codes are listed at {@link NRewriting}.
 */
public class RuleAction {

    private int mType;
    private String mParam;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }
}
