/*
 * Holds one user record as decoded by Gson from JSON, with @SerializedName mapping snake_case keys
 * onto fields, and carries it between Android components as a Parcelable. Nested wrappers hold
 * phones, emails, the profile image and the lists of related users (tutors and wards, themselves
 * UserDataDTO objects), and several getters unwrap them, returning empty lists or null when a
 * wrapper is absent. writeToParcel fixes one field order that both readFromParcel and the Parcel
 * constructor must follow exactly. Because tutors and wards contain further UserDataDTO objects,
 * parceling recurses through them via UsersDataDTO.
 */
package com.pelbetor.cordova.plugin.logic.rest.dto.users;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.rest.dto.DateDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.email.EmailsDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.files.FileDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.files.FileDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.phone.PhoneDTO;
import com.pelbetor.cordova.plugin.logic.rest.dto.phone.PhonesDataDTO;
import com.pelbetor.cordova.plugin.logic.rest.utils.DateFormats;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserDataDTO implements Parcelable
{
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("surname1")
    private String surname1;
    @SerializedName("surname2")
    private String surname2;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("pelbetor_privacity")
    private String pelbetorPrivacity;
    @SerializedName("gender")
    private Integer gender;
    @SerializedName("height")
    private Integer height;
    @SerializedName("doc_num")
    private String docNum;
    private String birth;
    @SerializedName("tutor_id")
    private String tutorId;
    @SerializedName("created_at")
    private DateDTO createdAt;
    @SerializedName("updated_at")
    private DateDTO updatedAt;
    /**
     * Also unannotated, so Gson binds it to a JSON key named token.
     */
    private String token;
    @SerializedName("phones")
    private PhonesDataDTO phonesDataDTO;
    @SerializedName("emails")
    private EmailsDataDTO emailsDataDTO;
    @SerializedName("tutors")
    private UsersDataDTO tutors;
    @SerializedName("wards")
    private UsersDataDTO wards;

    /**
     * Stored as its wrapper; getProfileImage unwraps it, so the getter and the setter take
     * different types.
     */
    @SerializedName("profile_image_binaries")
    private FileDataDTO profileImage;

    public UserDataDTO()
    {
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

    public FileDTO getProfileImage()
    {
        // A missing wrapper yields null instead of an exception.
        if(profileImage == null)
            return  null;
        return profileImage.getFileDTO();
    }

    public void setProfileImage(FileDataDTO profileImage)
    {
        this.profileImage = profileImage;
    }

    public ArrayList<UserDataDTO> getTutors()
    {
        // Returns the wrapper's own list object, not a copy, so edits made through it reach this
        // DTO; it is null if the wrapper was present but held no data array.
        if(tutors != null)
            return tutors.getUserDatas();
        // A fresh empty list on each call when no tutors were set, so callers can iterate without
        // a null check; adding to it changes nothing here.
        return  new ArrayList<>();
    }

    public void setTutors(UsersDataDTO tutors)
    {
        this.tutors = tutors;
    }

    public ArrayList<UserDataDTO> getWards()
    {
        // Same rules as getTutors: the wrapper's list itself when present, otherwise a new empty
        // list.
        if(wards != null)
            return wards.getUserDatas();
        return  new ArrayList<>();
    }

    public void setWards(UsersDataDTO wards)
    {
        this.wards = wards;
    }

    public EmailsDataDTO getEmailsDataDTO() {
        return emailsDataDTO;
    }

    public void setEmailsDataDTO(EmailsDataDTO emailsDataDTO) {
        this.emailsDataDTO = emailsDataDTO;
    }

    public List<PhoneDTO> getPhones() {
        // No phones wrapper gives a new empty list rather than null.
        if(phonesDataDTO == null)
            return  new ArrayList<>();
        return  phonesDataDTO.getPhones();
    }

    public void setPhonesDataDTO(PhonesDataDTO phonesDataDTO) {
        this.phonesDataDTO = phonesDataDTO;
    }

    public String getId() {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSurname1()
    {
        return surname1;
    }

    public void setSurname1(String surname1)
    {
        this.surname1 = surname1;
    }

    public String getSurname2()
    {
        return surname2;
    }

    public void setSurname2(String surname2)
    {
        this.surname2 = surname2;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Tells whether a real document number is set, since getDocNum hides the missing case behind
     * the id.
     */
    public boolean hasDocNum(){
        return docNum != null;
    }

    public String getDocNum()
    {
        // Falls back to the id when no document number is set; for example, with docNum null and
        // id "42" it returns "42". Use hasDocNum to tell the two cases apart.
        if(docNum != null)
            return docNum;
        return id;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getPelbetorPrivacity()
    {
        return pelbetorPrivacity;
    }

    public void setPelbetorPrivacity(String pelbetorPrivacity)
    {
        this.pelbetorPrivacity = pelbetorPrivacity;
    }

    public Integer getGender()
    {
        return gender;
    }

    public void setGender(Integer gender)
    {
        this.gender = gender;
    }

    public Date getDateBirth()
    {
        // Parses the raw birth text with the year-month-day format from DateFormats; any exception
        // thrown while parsing is caught and turned into null, so callers must handle a null date.
        try {
            return DateFormats.parse(birth, DateFormats.TimeFormat.YYYYMMDD);
        }catch (Exception e)
        {
            return null;
        }
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth)
    {
        this.birth = birth;
    }

    public String getTutorId()
    {
        return tutorId;
    }

    public void setTutorId(String tutorId)
    {
        this.tutorId = tutorId;
    }

    public DateDTO getCreatedAt()
    {
        return createdAt;
    }

    public void setCreatedAt(DateDTO createdAt)
    {
        this.createdAt = createdAt;
    }

    public DateDTO getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt(DateDTO updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the parcel layout: readFromParcel and the Parcel constructor read
        // the same fields in the same order, with docNum second. Any field added, removed or moved
        // must change all three together, or every later field reads the wrong data.
        dest.writeString(this.id);
        dest.writeString(this.docNum);
        dest.writeString(this.name);
        dest.writeString(this.surname1);
        dest.writeString(this.surname2);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.pelbetorPrivacity);
        // writeValue rather than writeInt keeps null for the boxed Integer fields; readValue later
        // restores either null or an Integer.
        dest.writeValue(this.gender);
        dest.writeValue(this.height);
        dest.writeString(this.birth);
        dest.writeString(this.tutorId);
        // writeParcelable records the class name or a null marker, so nested objects that were
        // absent come back as null.
        dest.writeParcelable(this.createdAt, flags);
        dest.writeParcelable(this.updatedAt, flags);
        dest.writeString(this.token);
        dest.writeParcelable(this.phonesDataDTO, flags);
        dest.writeParcelable(this.emailsDataDTO, flags);
        // Tutors and wards recurse: each nested user is written by this same method through
        // UsersDataDTO.
        dest.writeParcelable(this.tutors, flags);
        dest.writeParcelable(this.wards, flags);
        dest.writeParcelable(this.profileImage, flags);
    }

    /**
     * Refills an existing instance from a parcel, overwriting every field; it repeats the
     * constructor's read sequence and must stay in step with both it and writeToParcel.
     */
    public void readFromParcel(Parcel source)
    {
        this.id = source.readString();
        this.docNum = source.readString();
        this.name = source.readString();
        this.surname1 = source.readString();
        this.surname2 = source.readString();
        this.email = source.readString();
        this.phone = source.readString();
        this.pelbetorPrivacity = source.readString();
        // readValue returns Object, so the cast restores the Integer or null written by
        // writeValue.
        this.gender = (Integer) source.readValue(Integer.class.getClassLoader());
        this.height = (Integer) source.readValue(Integer.class.getClassLoader());
        this.birth = source.readString();
        this.tutorId = source.readString();
        this.createdAt = source.readParcelable(DateDTO.class.getClassLoader());
        this.updatedAt = source.readParcelable(DateDTO.class.getClassLoader());
        this.token = source.readString();
        this.phonesDataDTO = source.readParcelable(PhonesDataDTO.class.getClassLoader());
        this.emailsDataDTO = source.readParcelable(EmailsDataDTO.class.getClassLoader());
        this.tutors = source.readParcelable(UsersDataDTO.class.getClassLoader());
        this.wards = source.readParcelable(UsersDataDTO.class.getClassLoader());
        this.profileImage = source.readParcelable(FileDataDTO.class.getClassLoader());
    }

    /**
     * Called by CREATOR; reads the fields in exactly the order writeToParcel wrote them.
     */
    protected UserDataDTO(Parcel in)
    {
        this.id = in.readString();
        this.docNum = in.readString();
        this.name = in.readString();
        this.surname1 = in.readString();
        this.surname2 = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.pelbetorPrivacity = in.readString();
        this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.birth = in.readString();
        this.tutorId = in.readString();
        this.createdAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.updatedAt = in.readParcelable(DateDTO.class.getClassLoader());
        this.token = in.readString();
        this.phonesDataDTO = in.readParcelable(PhonesDataDTO.class.getClassLoader());
        this.emailsDataDTO = in.readParcelable(EmailsDataDTO.class.getClassLoader());
        this.tutors = in.readParcelable(UsersDataDTO.class.getClassLoader());
        this.wards = in.readParcelable(UsersDataDTO.class.getClassLoader());
        this.profileImage = in.readParcelable(FileDataDTO.class.getClassLoader());
    }

    /**
     * Android and UsersDataDTO.createTypedArrayList use this factory to rebuild users from a
     * parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<UserDataDTO> CREATOR = new Parcelable.Creator<UserDataDTO>()
    {
        @Override
        public UserDataDTO createFromParcel(Parcel source)
        {
            return new UserDataDTO(source);
        }

        @Override
        public UserDataDTO[] newArray(int size)
        {
            return new UserDataDTO[size];
        }
    };
}
