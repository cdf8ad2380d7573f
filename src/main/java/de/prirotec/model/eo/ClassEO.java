package de.prirotec.model.eo;

/**
 * Class record handled as master data. A null or empty class number marks a record that
 * ClassMapper.save will insert.
 */
public class ClassEO implements MasterEO {

    private String iClassNo;
    private String iName;
    private String iDescription;

    public ClassEO() {
    }

    /**
     * @param pClassNo the classNo to set
     */
    public ClassEO(String pClassNo) {
        iClassNo = pClassNo;
    }

    @Override
    public String toString() {
        // The description is appended only when it is non-null and non-empty, giving "name -
        // description". Otherwise only the name is returned, which can itself be null.
        if (getDescription() != null && getDescription().length() > 0)
            return getName() + " - " + getDescription();
        else
            return getName();
    }

    //
    // Getters & Setters
    //

    /**
     * @return the classNo
     */
    public String getClassNo() {
        return iClassNo;
    }

    /**
     * @param pClassNo the classNo to set
     */
    public void setClassNo(String pClassNo) {
        iClassNo = pClassNo;
    }

    /**
     * @return the name
     */
    public String getName() {
        return iName;
    }

    /**
     * @param pName the class name to set
     */
    public void setName(String pName) {
        iName = pName;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return iDescription;
    }

    /**
     * @param pDesc the description to set
     */
    public void setDescription(String pDesc) {
        iDescription = pDesc;
    }
}
