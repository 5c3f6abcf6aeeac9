/*
 * Sets up process-wide services when the app starts and hands them out through a static instance.
 * These are a Realm database, crash reporting, two REST clients for the whisper API (one with an
 * error handler and custom Date parsing, one without), one for the image API, an event bus and a
 * likes service. All three REST clients share one request interceptor that carries the current
 * user, so a login updates every client at once. When a UserNotFoundEvent reaches the bus, the app
 * creates a new account with a random name and stores the returned user. A private preferences
 * file records whether the tutorial was seen.
 */
package whisper.toboche.pl.whisper.application;

import android.app.Application;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Random;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

import whisper.toboche.pl.whisper.communication.ApiConstants;
import whisper.toboche.pl.whisper.communication.ApiRequestInterceptor;
import whisper.toboche.pl.whisper.communication.ImageService;
import whisper.toboche.pl.whisper.communication.MainThreadBus;
import whisper.toboche.pl.whisper.communication.WhisperAnonymousService;
import whisper.toboche.pl.whisper.communication.WhisperService;
import whisper.toboche.pl.whisper.communication.events.UserNotFoundEvent;
import whisper.toboche.pl.whisper.likes.LikesService;
import whisper.toboche.pl.whisper.model.NewUser;
import whisper.toboche.pl.whisper.model.User;
import whisper.toboche.pl.whisper.retrofit.handlers.UnauthorizedErrorHandler;

public class WhisperApplication extends Application {

    /**
     * Set in onCreate and null before then.
     */
    private static WhisperApplication INSTANCE;
    private WhisperService whisperService;
    private WhisperAnonymousService whisperAnonymousService;
    private LikesService likesService;
    private MainThreadBus whisperServiceBus;
    private Realm realm;
    private ApiRequestInterceptor requestInterceptor;
    private ImageService imageService;

    public static final String USER_HAS_SEEN_TUTORIAL_KEY = "userHasSeenTutorialKey";

    public static WhisperApplication getInstance() {
        return INSTANCE;
    }

    // Uses the platform's default certificate and hostname verification
    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }

    public Realm getRealm() {
        return realm;
    }


    public LikesService getLikesService() {
        return likesService;
    }

    public ImageService getImageService() {
        return imageService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached during setup, such as adapters calling getInstance, finds
        // the instance.
        INSTANCE = this;
        realm = Realm.getInstance(this);
        configureCrashlytics();
        // Built before any REST client, because each client takes this interceptor when it is
        // built; it starts from what User.readValues loads, which onLoggedIn later writes with
        // saveValues.
        this.requestInterceptor = new ApiRequestInterceptor(User.readValues(this));

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                // Dates arrive as milliseconds since the epoch; for example, 1500 becomes a Date
                // 1.5 seconds after it.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });

        // The whisper and image services get this Date parser, while the anonymous service sets no
        // converter and falls back to the RestAdapter default.
        initializeWhisperService(builder);
        initializeWhisperAnonymousService();
        whisperServiceBus = new MainThreadBus(new Bus());
        initializeImageService(builder);
        // Registering lets onUserNotFound receive a UserNotFoundEvent posted on this bus.
        whisperServiceBus.register(this);
        likesService = new LikesService();
    }

    private void initializeImageService(GsonBuilder builder) {
        imageService = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(builder.create()))
                .setEndpoint(ApiConstants.IMAGE_API_BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setClient(new OkClient(getOkHttpClient()))
                .build().create(ImageService.class);
    }

    private void initializeWhisperService(GsonBuilder builder) {
        final OkHttpClient okHttpClient = getOkHttpClient();
        final RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(builder.create()))
                .setEndpoint(ApiConstants.WHISPER_API_BASE_URL)
                .setClient(new OkClient(okHttpClient));
        // Only this client routes failed responses through UnauthorizedErrorHandler.
        whisperService = restAdapterBuilder.setErrorHandler(new UnauthorizedErrorHandler()).build().create(WhisperService.class);
    }

    private void initializeWhisperAnonymousService() {
        final OkHttpClient okHttpClient = getOkHttpClient();
        final RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setRequestInterceptor(requestInterceptor)
                .setEndpoint(ApiConstants.WHISPER_API_BASE_URL)
                .setClient(new OkClient(okHttpClient));
        whisperAnonymousService = restAdapterBuilder.build().create(WhisperAnonymousService.class);
    }

    private void configureCrashlytics() {
        Crashlytics.start(this);
    }

    public Bus getWhisperServiceBus() {
        return whisperServiceBus;
    }

    @Subscribe
    public void onUserNotFound(UserNotFoundEvent event) {
        createUserAccount();
    }

    public void createUserAccount() {
        Random random = new Random();
        // The name is a random int as text and may be negative, for example "-12345".
        String newUsername = Integer.toString(random.nextInt());
        // On success the user is stored through onLoggedIn, while a failure is only logged to
        // Crashlytics.
        getWhisperAnonymousService().addUser(new NewUser(newUsername))
                .subscribe(user -> onLoggedIn(user), throwable -> Crashlytics.logException(throwable));
    }

    public User onLoggedIn(User user) {
        // From now on, requests from all three clients carry this user, and saveValues keeps it
        // for the next start.
        requestInterceptor.setUser(user);
        user.saveValues(this);
        return user;
    }

    public WhisperService getWhisperService() {
        return whisperService;
    }

    public WhisperAnonymousService getWhisperAnonymousService() {
        return whisperAnonymousService;
    }

    public boolean userHasSeenTutorial() {
        // False until setUserHasSeenTutorial has run once.
        return getPreferences().getBoolean(USER_HAS_SEEN_TUTORIAL_KEY, false);
    }

    public void setUserHasSeenTutorial() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(USER_HAS_SEEN_TUTORIAL_KEY, true);
        edit.commit();
    }

    private SharedPreferences getPreferences() {
        // All preference reads and writes in this class go to this one private file.
        return getSharedPreferences("pres", MODE_PRIVATE);
    }
}
