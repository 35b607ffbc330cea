/*
 * Carries an integer type and a save flag, set by the constructor and setters and read back
 * through getters; the save flag starts false.
 */
package custom.wbr.com.libconsult.bean;

/**
 * 跳转Activity
 */

public class JumpEvent {
    private int type = 0 ;
    private boolean isSave;

    public JumpEvent(int type) {
        this.type = type;
    }
    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    public  int getType() {
        return type;
    }

    public void setType( int type) {
        this.type = type;
    }
}
