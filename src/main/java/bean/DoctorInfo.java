/*
 * Plain data holder for a doctor's details: profile and hospital fields, consult settings,
 * consulted and collected counts, and a collect flag. Unlike DoctorEntity, hosId is a long and
 * feedbace and recovery are doubles, so the two types do not match field for field.
 */
package bean;

public class DoctorInfo {
    public long docId;
    public String docName;
    public String docImgStr;
    public String docImgUrl;

    public long hosId;
    public String hosName;
    public String hosLevel;
    public String hosCity;

    public String proTitle;
    public String docOffName;
    public String docAdept;
    public String docIntro;
    public int applyStatus;
    public int followStatus;

    public ConsultSet consultSet;
    public int consultedNum;
    public int collectedNum;
    public boolean collectFlag;

    public double feedbace;
    public double recovery;
    public String imgUrl;
    public String imgStr;
    public int consultStatus;
    public int auditStatus;
    public long updateTime;
    public long createTime;


}
