package de.prirotec.model.eo;

/**
 * Pupil record handled as master data. A null or empty pupil number marks a new record for
 * PupilMapper.save. The class description is only carried along for reports and is never filled by
 * PupilMapper.
 */
public class PupilEO implements MasterEO {

    // DB-Attribute
    private String iPupilNo;
    private String iFirstname;
    private String iLastname;
    private String iGender;
    private String iClassNo;
    /**
     * PupilMapper sets this only when the caller asks for the answer check. In every other case it
     * stays false.
     */
    private boolean iUncomplete; // Regelt ein Flag ob die Antworten zu diesem Schueler unvollstaendig sind
    // Hilfsattribut fuer Reports
    private String iClassDescription;

    /**
     * Shows "Lastname, Firstname". " (*)" is appended when the pupil has no answers yet, so last
     * name A and first name B give "A, B (*)".
     */
    @Override
    public String toString() {
        if (iUncomplete) {
            return getLastname() + ", " + getFirstname() + " (*)";
        } else {
            return getLastname() + ", " + getFirstname();
        }

    }

    //
    // Getters & Setters
    //

    /**
     * @return the pupilNo
     */
    public String getPupilNo() {
        return iPupilNo;
    }

    /**
     * @param pPupilNo the pupilNo to set
     */
    public void setPupilNo(String pPupilNo) {
        iPupilNo = pPupilNo;
    }

    /**
     * @return the firstname
     */
    public String getFirstname() {
        return iFirstname;
    }

    /**
     * @param pFirstname the firstname to set
     */
    public void setFirstname(String pFirstname) {
        iFirstname = pFirstname;
    }

    /**
     * @return the lastname
     */
    public String getLastname() {
        return iLastname;
    }

    /**
     * @param pLastname the lastname to set
     */
    public void setLastname(String pLastname) {
        iLastname = pLastname;
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return iGender;
    }

    /**
     * @param pGender the gender to set
     */
    public void setGender(String pGender) {
        iGender = pGender;
    }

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
     * Hilfsattribut
     *
     * @return the classDescription
     */
    public String getClassDescription() {
        return iClassDescription;
    }

    /**
     * Hilfsattribut
     *
     * @param pDescription the classDescription to set
     */
    public void setClassDescription(String pDescription) {
        iClassDescription = pDescription;
    }

    public boolean isQuestionsUncomplete() {
        return iUncomplete;
    }

    public void setQuestionsUncomplete(boolean pQuestionsUncomplete) {
        iUncomplete = pQuestionsUncomplete;
    }
}
