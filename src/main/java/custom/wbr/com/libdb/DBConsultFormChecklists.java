/*
 * Stores one checklist of a consult form as a LitePal row tied to its form by formId. It keeps two
 * separate image sources. The no-argument getImgRelates reads saved image rows from
 * DBConsultImgRelatesBean by formId and checklistId. The int overload returns the list that came
 * with the server reply. Set formId before querying, because a new object's formId of 0 looks up
 * images of form 0.
 */
package custom.wbr.com.libdb;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 问诊单里的检查单 (form/select2 返回的 formChecklists)，按 checklistId 存一行，formId 指向问诊单。
 * 图片不存在这一行里：每张图另存为 DBConsultImgRelatesBean (formId + relateId = checklistId)。
 */
public class DBConsultFormChecklists extends DataSupport {
    /**
     * Has a getter but no setter, so it only gets a value from loaded or parsed data; a new object
     * keeps 0.
     */
    private long checklistId;
    private long formId;
    private String checkDate;
    private String checkType;
    private String remark;
    private String typeParent;
    // 服务器返回的图片列表，不入库
    private List<DBConsultImgRelatesBean> imgRelates;

    public long getChecklistId() {
        return checklistId;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public void setCheckDate(String checkDate) {
        this.checkDate = checkDate;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTypeParent(String typeParent) {
        this.typeParent = typeParent;
    }

    /**
     * 已存的图片：本问诊单下关联到这个检查单的 DBConsultImgRelatesBean 行
     */
    public List<DBConsultImgRelatesBean> getImgRelates() {
        // Both ids go in as strings for LitePal's placeholders. With formId 12 and checklistId 7
        // this runs "formId = 12 and relateId = 7" and returns every image row saved for that
        // pair.
        return DataSupport.where("formId = ? and relateId = ?", String.valueOf(formId), String.valueOf(checklistId))
                .find(DBConsultImgRelatesBean.class);
    }

    /**
     * 服务器返回的图片列表 (未入库)，没有时为空列表
     */
    public List<DBConsultImgRelatesBean> getImgRelates(int fromServer) {
        // Never returns null. When the field is set, the caller gets that same list object, so
        // changes to it change the field.
        return imgRelates == null ? new ArrayList<>() : imgRelates;
    }
}
