/*
 * Builds and holds one instance of each feature manager for the plugin, wiring them to a base URL,
 * user id, client id and access token given once at construction. The constructor first stores the
 * token in RestServices, then asks RestServices for a data source for each REST-backed manager.
 * Device-side managers receive only the application context, while PermissionsManager and
 * SPManager get the Activity itself. Callers then reach each manager through its getter, and
 * setCredentials pushes a renewed token to RestServices and ImageManager, the two places this
 * class hands it to.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.app.Activity;

import com.pelbetor.cordova.plugin.PermissionsInterface;
import com.pelbetor.cordova.plugin.logic.health_monitor.HealthMonitorManager;
import com.pelbetor.cordova.plugin.logic.health_monitor.types.BloodMeasureScaleType;
import com.pelbetor.cordova.plugin.logic.iweight.IWeightManager;
import com.pelbetor.cordova.plugin.logic.rest.RestServices;
import com.pelbetor.cordova.plugin.logic.torlarel.TorlaRelManager;
import com.pelbetor.cordova.plugin.logic.stethoscope.StethoscopeManager;

public class ManagersProvider {

    private MeasurementsManager measurementsManager;
    private AuthenticationManager authenticationManager;
    private VideoCallsManager videoCallsManager;
    private UsersManager usersManager;
    private HealthMonitorManager healthMonitorManager;

    /**
     * Static factory that just calls the public constructor. It adds no caching, so each call
     * builds a fresh set of managers and runs bind on a new health monitor.
     */
    public static ManagersProvider createProvider(Activity activity, String baseURL, String accessToken, String userId,
                                                  String clientId, PermissionsInterface permissionsDelegate)
    {
        return new ManagersProvider(activity,baseURL,accessToken,userId,clientId,permissionsDelegate);
    }

    private IWeightManager iWeightManager;

    private PermissionsManager permissionsManager;
    private SPManager spManager;
    private TorlaRelManager torlaRelManager;
    private StethoscopeManager stethoscopeManager;
    private RefreshTokenManager refreshTokenManager;

    private ImageManager imageManager;
    private ConfigurationManager configurationManager;

    public ManagersProvider(Activity activity, String baseURL, final String accessToken, String userId,
                            String clientId, PermissionsInterface permissionsDelegate){
        // The token goes into RestServices before any data source is requested from it below.
        // setCredentials repeats this step when the token changes later.
        RestServices.setCredentials(accessToken);
        authenticationManager = new AuthenticationManager(RestServices.providesAuthenticationDataSource(activity.getApplicationContext()),baseURL);
        videoCallsManager = new VideoCallsManager(RestServices.providesVideoCallsDataSource(activity.getApplicationContext()),baseURL);
        measurementsManager = new MeasurementsManager(RestServices.providesMeasurementsDataSource(activity.getApplicationContext()),baseURL,userId);
        usersManager = new UsersManager(RestServices.providesUserDataSource(activity.getApplicationContext()),baseURL,userId);
        healthMonitorManager = new HealthMonitorManager(activity.getApplicationContext());
        // bind runs right after construction, so every caller of getHealthMonitorManager receives
        // a manager that has already been bound to this Activity.
        healthMonitorManager.bind(activity);
        iWeightManager = new IWeightManager(activity.getApplicationContext());

        // Unlike most managers here, this one and SPManager get the Activity rather than its
        // application context. A null permissionsDelegate makes PermissionsManager fall back to
        // ContextCompat checks and Fragment requests.
        permissionsManager = new PermissionsManager(activity, permissionsDelegate);
        spManager = new SPManager(activity);

        torlaRelManager = new TorlaRelManager(activity.getApplicationContext(), RestServices.providesTorlaRel2Services(), baseURL, userId);

        stethoscopeManager = new StethoscopeManager(activity.getApplicationContext());

        refreshTokenManager = new RefreshTokenManager(activity.getApplicationContext());

        // ImageManager receives the same token twice: once in its constructor and once through
        // setCredentials on the next line.
        imageManager = new ImageManager(activity.getApplicationContext(),accessToken);
        imageManager.setCredentials(accessToken);

        configurationManager = new ConfigurationManager(RestServices.providesConfigurationDataSource(activity.getApplicationContext()),baseURL,clientId);
    }

    /**
     * Forwards to the health monitor manager; the provider keeps no copy of the scale type.
     */
    public void setBloodMeasureScaleType(BloodMeasureScaleType bloodMeasureScaleType)
    {   healthMonitorManager.setBloodMeasureScaleType(bloodMeasureScaleType);
    }

    /**
     * Updates the two token holders fed in the constructor. baseURL, userId and clientId have no
     * setter, so changing them requires building a new provider.
     */
    public void setCredentials(final String accessToken){
        RestServices.setCredentials(accessToken);
        imageManager.setCredentials(accessToken);
    }

    public UsersManager getUsersManager() {
        return usersManager;
    }

    public MeasurementsManager getMeasurementsManager(){
        return measurementsManager;
    }

    public AuthenticationManager getAuthenticationManager(){
        return authenticationManager;
    }

    public VideoCallsManager getVideoCallsManager(){
        return videoCallsManager;
    }


    public HealthMonitorManager getHealthMonitorManager(){
        return healthMonitorManager;
    }

    public PermissionsManager getPermissionsManager() {
        return permissionsManager;
    }

    public SPManager getSpManager() {
        return spManager;
    }

    public IWeightManager getiWeightManager() {
        return iWeightManager;
    }



    public TorlaRelManager getTorlaRelManager() {
        return torlaRelManager;
    }

    public StethoscopeManager getStethoscopeManager() {
        return stethoscopeManager;
    }

    public RefreshTokenManager getRefreshTokenManager() {
        return refreshTokenManager;
    }

    public ImageManager getImageManager(){
        return imageManager;
    }

    public ConfigurationManager getConfigurationManager(){
        return configurationManager;
    }

}
