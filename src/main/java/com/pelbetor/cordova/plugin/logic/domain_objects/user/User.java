/*
 * Wraps a UserDataDTO from the REST layer and derives display values from it: full name, age,
 * gender, a default height, tutors and wards as further User objects, and a profile picture
 * decoded from Base64. The picture and the wards are cached lazily in fields. Only the DTO is
 * written to a Parcel, so after unparcelling both are rebuilt from the DTO on demand, and a
 * picture passed to the constructor is not carried over.
 */
package com.pelbetor.cordova.plugin.logic.domain_objects.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelbetor.cordova.plugin.logic.cipher.Base64NoWrap;
import com.pelbetor.cordova.plugin.logic.rest.dto.users.UserDataDTO;
import com.pelbetor.cordova.plugin.logic.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class User implements Parcelable {

    /**
     * Cache filled by getWards; it is not written to the parcel.
     */
    ArrayList<User> wards = new ArrayList<>();

    private UserDataDTO userDataDTO;
    /**
     * Either given at construction or decoded on the first getUserImage call.
     */
    private byte[] userImage;

    protected User(Parcel in) {
        this.userDataDTO = in.readParcelable(UserDataDTO.class.getClassLoader());
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public static User createFromDTO(UserDataDTO userDataDTO) {
        return new User(userDataDTO, null);
    }

    public static User createFromDTO(UserDataDTO userDataDTO, byte[] userImage) {
        return new User(userDataDTO, userImage);
    }

    public User(UserDataDTO userDataDTO) {
        this.userDataDTO = userDataDTO;
    }

    public User(UserDataDTO userDataDTO, byte[] userImage) {
        this.userDataDTO = userDataDTO;
        this.userImage = userImage;
    }

    public UserDataDTO getUserDataDTO() {
        return userDataDTO;
    }

    public int getId() {
        // Returns the hash of the DTO id, an int derived from the id rather than the id itself.
        return userDataDTO.getId().hashCode();
    }

    public String getTutorId() {
        return userDataDTO.getTutorId();
    }

    public boolean hasDocNum() {
        return userDataDTO.hasDocNum();
    }

    public String getDocNum() {
        return userDataDTO.getDocNum();
    }

    public String getName() {
        return userDataDTO.getName();
    }

    public String getFullName() {
        // The second surname is appended after a space only when it is non-empty, e.g. "X Y" or "X
        // Y Z".
        return userDataDTO.getName() + " " + userDataDTO.getSurname1() + (userDataDTO.getSurname2() != null && userDataDTO.getSurname2().length() > 0 ? " " + userDataDTO.getSurname2() : "");
    }

    public Integer getYears() {
        Integer years = null;
        Date birthDate = userDataDTO.getDateBirth();
        if (birthDate != null) {
            years = DateUtils.getDiffYears(birthDate, new Date());
        }
        return years;
    }

    public Integer getHeight() {
        Integer height = userDataDTO.getHeight();
        // Falls back to 178 when the DTO holds no height.
        return height == null ? 178 : height;
    }

    public Date getBirthDate() {
        return userDataDTO.getDateBirth();
    }

    public GenderType getGender() {
        // Code 1 maps to MALE and 2 to FEMALE; null or any other code gives UNKNOWN.
        if (userDataDTO.getGender() == null) {
            return GenderType.UNKNOWN;
        } else if (userDataDTO.getGender() == 1) {
            return GenderType.MALE;
        } else if (userDataDTO.getGender() == 2) {
            return GenderType.FEMALE;
        }
        return GenderType.UNKNOWN;
    }

    public String getAddress() {
        return null;
    }

    public ArrayList<User> getTutors() {
        // Builds a fresh list on each call, unlike getWards, which caches.
        ArrayList<User> tutors = new ArrayList<>();
        if (userDataDTO.getTutors() != null) {
            for (UserDataDTO userDataDTO : userDataDTO.getTutors()) {
                tutors.add(User.createFromDTO(userDataDTO));
            }
        }
        return tutors;
    }

    public byte[] getUserImage() {
        // Decodes once; later calls return the cached array.
        if (userImage == null && userDataDTO.getProfileImage() != null && userDataDTO.getProfileImage().getBinaries() != null) {
            userImage = Base64NoWrap.decode(userDataDTO.getProfileImage().getBinaries());
        }

        return userImage;
    }

    public String getCellPhone() {
        return userDataDTO.getPhone();
    }

    public String getEmail() {
        return userDataDTO.getEmail();
    }

    public ArrayList<User> getWards() {
        // Emptiness is the cache test, so a user without wards rescans the DTO on every call.
        if (wards.isEmpty()) {
            for (UserDataDTO userdataDTO : userDataDTO.getWards()) {
                wards.add(User.createFromDTO(userdataDTO));
            }
        }

        return wards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.userDataDTO, flags);
    }
}
