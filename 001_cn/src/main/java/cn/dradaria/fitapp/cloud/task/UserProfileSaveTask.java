/*
 * Runnable that saves a user profile locally: run copies the profile into a new SessionRecord
 * tagged with the given user id and passes it to the repository's updateUser. The profile is not
 * null-checked before use.
 */
package cn.dradaria.fitapp.cloud.task;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.cloud.model.UserProfile;
import cn.dradaria.fitapp.home.data.SessionRecord;
import cn.dradaria.fitapp.home.settings.user.UserRepositories;
import cn.dradaria.fitapp.home.settings.user.source.UserRepository;

public class UserProfileSaveTask implements Runnable {
    private UserProfile profile;

    private String userId;

    public UserProfileSaveTask(String userId, UserProfile profile) {
        this.profile = profile;
        this.userId = userId;
    }

    @Override
    public void run() {
        FitAppApplication application = FitAppApplication.getInstance();
        UserRepository repository = UserRepositories.getUserRepository(application);
        // The profile is stored in SessionRecord fields with other names: birthday goes to
        // startTime, height to endTime, weight to location, gender to type and wear_hand to
        // status, so reading it back needs this same mapping.
        SessionRecord record = new SessionRecord();
        record.setStartTime(profile.getBirthday());
        record.setEndTime(profile.getHeight());
        record.setLocation(profile.getWeight());
        record.setType(profile.getGender());
        record.setStatus(profile.getWear_hand());
        record.setUserId(userId);

        repository.updateUser(record);
    }
}
