/*
 * Builds and holds the app-wide object graph, creating each shared service on first request and
 * then handing back that same instance. Each memoized accessor starts from a MemoizedSentinel
 * field, builds the object through an AppModule factory or a constructor, and stores it. So the
 * first call to model() also pulls in stationService(), rbmWebApi(), registrationModelImpl() and
 * the rest, in dependency order. Nested builder and component classes form a chain: a retained
 * component, then activity, fragment, view and view model components, each keeping references
 * upward so it can reach the shared singletons. Services get their own component through
 * serviceComponentBuilder(). The only way in is builder(), whose build() requires an
 * ApplicationContextModule.
 */
package com.calravel;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.activity.MainActivity;
import com.calravel.activity.MainActivity_MembersInjector;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.activity.SegmentDetailsActivity;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.activity.VideoPlayerActivity_MembersInjector;
import com.calravel.activity.WebActivity;
import com.calravel.configuration.SettingsProvider;
import com.calravel.fragments.LiveFragment;
import com.calravel.fragments.WebFragment;
import com.calravel.messaging.CloudMessaging;
import com.calravel.messaging.MessagingService;
import com.calravel.messaging.MessagingService_MembersInjector;
import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.assembly.AppModule;
import com.calravel.pma.assembly.AppModule_ProvideAppDatabaseFactory;
import com.calravel.pma.assembly.AppModule_ProvideCacheDatabaseFactory;
import com.calravel.pma.assembly.AppModule_ProvideCacheRecordDaoFactory;
import com.calravel.pma.assembly.AppModule_ProvideCloudMessagingFactory;
import com.calravel.pma.assembly.AppModule_ProvideFirebaseMessagingFactory;
import com.calravel.pma.assembly.AppModule_ProvideModelFactory;
import com.calravel.pma.assembly.AppModule_ProvideRbmApiFactory;
import com.calravel.pma.assembly.AppModule_ProvideRbmWebApiFactory;
import com.calravel.pma.assembly.AppModule_ProvideRegistrationModelImplFactory;
import com.calravel.pma.assembly.AppModule_ProvideSettingsProviderFactory;
import com.calravel.pma.assembly.AppModule_ProvideStationServiceFactory;
import com.calravel.pma.assembly.AppModule_ProvideUidProviderFactory;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.feature.main.asm.MainModule;
import com.calravel.pma.feature.main.asm.MainModule_ProvideConfigurationRepoFactory;
import com.calravel.pma.feature.main.asm.MainModule_ProvideSelectedChannelIdRepoFactory;
import com.calravel.pma.feature.main.domain.ConfigurationRepo;
import com.calravel.pma.feature.main.domain.SelectedChannelIdRepo;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory;
import com.calravel.pma.feature.messaging.HiltWrapper_FeatureModule;
import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.interactors.TopicInteractor;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel_HiltModules_KeyModule_ProvideFactory;
import com.calravel.pma.feature.messaging.view.TopicListFragment;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl;
import com.calravel.pma.feature.pbs.passport.assembly.PbsManagerModule_MVaultFactory;
import com.calravel.pma.feature.pbs.passport.data.MVault;
import com.calravel.pma.feature.pbs.passport.interactor.CheckPassportEveryDayUseCase;
import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage_Factory;
import com.calravel.pma.feature.player.gateway.LivePlayerFactoryTypeGateway;
import com.calravel.pma.feature.player.interactor.ChangeLivePlayerUseCase;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel_HiltModules_KeyModule_ProvideFactory;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel_Factory;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel_HiltModules_KeyModule_ProvideFactory;
import com.calravel.pma.feature.player.view.ExperimentalFragment;
import com.calravel.pma.feature.underwriting.interactor.SendAnalyticOnPrerollUseCase;
import com.calravel.pma.feature.voicerecorder.interactor.SetReceiverFromSegmentAuthorUseCase;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.registration.app.RegistrationModelImpl;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Optional;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Singleton-level component: its public methods satisfy App_HiltComponents.SingletonC, and its
 * private accessors feed those methods and the nested components.
 */
public final class DaggerApp_HiltComponents_SingletonC extends App_HiltComponents.SingletonC {
  /**
   * Self-reference handed to the nested builders, so every child component holds the same root and
   * reaches singletons through it under the name singletonC.
   */
  private final DaggerApp_HiltComponents_SingletonC singletonC = this;

  /**
   * Module instance passed to every AppModule factory call; the constructor sets it once and it
   * never changes.
   */
  private final AppModule appModule;

  /**
   * Source of the application Context and Application. Most providers fetch Context through
   * ApplicationContextModule_ProvideContextFactory on each build, and ActivityCImpl reads this
   * field to get the Application.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Each of these volatile fields starts as its own MemoizedSentinel, meaning "not built yet", and
   * is replaced by the real instance on first use. Because the sentinel object is also the lock
   * for that one binding, building one service does not block threads that ask for an unrelated
   * one.
   */
  private volatile Object appUidProvider = new MemoizedSentinel();

  private volatile Object rbmApi = new MemoizedSentinel();

  private volatile Object settingsProvider = new MemoizedSentinel();

  private volatile Object registrationModelImpl = new MemoizedSentinel();

  private volatile Object rbmWebApi = new MemoizedSentinel();

  private volatile Object stationService = new MemoizedSentinel();

  private volatile Object cacheDatabase = new MemoizedSentinel();

  private volatile Object cacheRecordDao = new MemoizedSentinel();

  private volatile Object model = new MemoizedSentinel();

  private volatile Object appDatabase = new MemoizedSentinel();

  private volatile Object cloudMessaging = new MemoizedSentinel();

  private volatile Object pbsPassportManager = new MemoizedSentinel();

  private volatile Object mVault = new MemoizedSentinel();

  private volatile Object sendAnalyticOnPrerollUseCase = new MemoizedSentinel();

  private volatile Object setReceiverFromSegmentAuthorUseCase = new MemoizedSentinel();

  private volatile Object selectedChannelIdRepo = new MemoizedSentinel();

  private volatile Object configurationRepo = new MemoizedSentinel();

  private volatile Object livePlayerFactoryTypeGateway = new MemoizedSentinel();

  /**
   * Private, so instances come only from Builder.build(), which ensures applicationContextModule
   * is non-null and supplies a default AppModule.
   */
  private DaggerApp_HiltComponents_SingletonC(AppModule appModuleParam,
      ApplicationContextModule applicationContextModuleParam) {
    this.appModule = appModuleParam;
    this.applicationContextModule = applicationContextModuleParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Double-checked lazy initialisation: once the object is built, the unlocked read returns it at
   * once. Otherwise the thread locks the sentinel, re-reads the field, and only then calls the
   * factory. Every memoized accessor below follows this shape.
   */
  private AppUidProvider appUidProvider() {
    Object local = appUidProvider;
    if (local instanceof MemoizedSentinel) {
      // Locks the sentinel object just read, not the component, so each binding has its own lock.
      synchronized (local) {
        local = appUidProvider;
        // Re-check under the lock: another thread may have stored the instance while this one
        // waited, and without the re-read a second copy would be built.
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideUidProviderFactory.provideUidProvider(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          // DoubleCheck.reentrantCheck returns the new instance for storing. It throws
          // IllegalStateException if the field already holds a different real object, which can
          // happen only when building this value recursively asked for itself.
          appUidProvider = DoubleCheck.reentrantCheck(appUidProvider, local);
        }
      }
    }
    return (AppUidProvider) local;
  }

  /**
   * Needs only the module, so this is the bottom of the chain used by registrationModelImpl() and
   * model().
   */
  private RbmApi rbmApi() {
    Object local = rbmApi;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = rbmApi;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideRbmApiFactory.provideRbmApi(appModule);
          rbmApi = DoubleCheck.reentrantCheck(rbmApi, local);
        }
      }
    }
    return (RbmApi) local;
  }

  /**
   * One SettingsProvider is shared by the registration model, the station service, the passport
   * manager, the daily passport check use case and the App.
   */
  private SettingsProvider settingsProvider() {
    Object local = settingsProvider;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = settingsProvider;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideSettingsProviderFactory.provideSettingsProvider(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          settingsProvider = DoubleCheck.reentrantCheck(settingsProvider, local);
        }
      }
    }
    return (SettingsProvider) local;
  }

  /**
   * Building this first builds rbmApi() and then settingsProvider() if they are still sentinels.
   * Their locks are taken while this binding's lock is held.
   */
  private RegistrationModelImpl registrationModelImpl() {
    Object local = registrationModelImpl;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = registrationModelImpl;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideRegistrationModelImplFactory.provideRegistrationModelImpl(appModule, rbmApi(), settingsProvider());
          registrationModelImpl = DoubleCheck.reentrantCheck(registrationModelImpl, local);
        }
      }
    }
    return (RegistrationModelImpl) local;
  }

  /**
   * Depends on registrationModelImpl(), so a first call here also walks down to rbmApi() and
   * settingsProvider().
   */
  private RbmWebApi rbmWebApi() {
    Object local = rbmWebApi;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = rbmWebApi;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideRbmWebApiFactory.provideRbmWebApi(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), registrationModelImpl());
          rbmWebApi = DoubleCheck.reentrantCheck(rbmWebApi, local);
        }
      }
    }
    return (RbmWebApi) local;
  }

  /**
   * Trace on a fresh component: the first argument, rbmWebApi(), builds registrationModelImpl(),
   * which builds rbmApi() and settingsProvider(). By the time the second argument is evaluated,
   * settingsProvider() is already set, so it comes from the unlocked fast path.
   */
  private StationService stationService() {
    Object local = stationService;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = stationService;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideStationServiceFactory.provideStationService(appModule, rbmWebApi(), settingsProvider());
          stationService = DoubleCheck.reentrantCheck(stationService, local);
        }
      }
    }
    return (StationService) local;
  }

  /**
   * The same database object backs cacheRecordDao() and the App's injected cache field.
   */
  private CacheDatabase cacheDatabase() {
    Object local = cacheDatabase;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = cacheDatabase;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideCacheDatabaseFactory.provideCacheDatabase(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          cacheDatabase = DoubleCheck.reentrantCheck(cacheDatabase, local);
        }
      }
    }
    return (CacheDatabase) local;
  }

  /**
   * Built from cacheDatabase(), so requesting the DAO first also creates the cache database.
   */
  private CacheRecordDao cacheRecordDao() {
    Object local = cacheRecordDao;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = cacheRecordDao;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideCacheRecordDaoFactory.provideCacheRecordDao(appModule, cacheDatabase());
          cacheRecordDao = DoubleCheck.reentrantCheck(cacheRecordDao, local);
        }
      }
    }
    return (CacheRecordDao) local;
  }

  /**
   * The widest binding, with eight arguments evaluated left to right. A first call builds Context,
   * then the station-service chain, then cacheRecordDao() with its database, and finally
   * pbsPassportManager() with its MVault. Later calls return the stored Model.
   */
  private Model model() {
    Object local = model;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = model;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideModelFactory.provideModel(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), stationService(), rbmWebApi(), rbmApi(), registrationModelImpl(), cacheRecordDao(), pbsPassportManager());
          model = DoubleCheck.reentrantCheck(model, local);
        }
      }
    }
    return (Model) local;
  }

  /**
   * Not memoized, so each call runs the factory again. Its only caller is cloudMessaging(), inside
   * that accessor's first-build path.
   */
  private Optional<FirebaseMessaging> optionalOfFirebaseMessaging() {
    return AppModule_ProvideFirebaseMessagingFactory.provideFirebaseMessaging(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Shared by cloudMessaging() and every TopicRepoImpl that topicRepoImpl() creates.
   */
  private AppDatabase appDatabase() {
    Object local = appDatabase;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = appDatabase;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideAppDatabaseFactory.provideAppDatabase(appModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          appDatabase = DoubleCheck.reentrantCheck(appDatabase, local);
        }
      }
    }
    return (AppDatabase) local;
  }

  /**
   * Combines the optional FirebaseMessaging, appDatabase(), stationService() and
   * pbsPassportManager(). The one stored instance goes to the App, to MessagingService and to
   * every TopicInteractor.
   */
  private CloudMessaging cloudMessaging() {
    Object local = cloudMessaging;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = cloudMessaging;
        if (local instanceof MemoizedSentinel) {
          local = AppModule_ProvideCloudMessagingFactory.provideCloudMessaging(appModule, optionalOfFirebaseMessaging(), appDatabase(), stationService(), pbsPassportManager());
          cloudMessaging = DoubleCheck.reentrantCheck(cloudMessaging, local);
        }
      }
    }
    return (CloudMessaging) local;
  }

  /**
   * Creates a new instance on every call. Callers reach it only through pbsPassportManager(),
   * which stores the first one, so the whole graph sees one manager.
   */
  private PbsPassportManagerImpl pbsPassportManagerImpl() {
    return new PbsPassportManagerImpl(pbsMVault(), settingsProvider());
  }

  /**
   * The storage factory takes no arguments. It is memoized, so every ChangeLivePlayerUseCase built
   * for ExperimentalViewModel wraps the same gateway.
   */
  private LivePlayerFactoryTypeGateway livePlayerFactoryTypeGateway() {
    Object local = livePlayerFactoryTypeGateway;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = livePlayerFactoryTypeGateway;
        if (local instanceof MemoizedSentinel) {
          local = LivePlayerFactoryTypeStorage_Factory.newInstance();
          livePlayerFactoryTypeGateway = DoubleCheck.reentrantCheck(livePlayerFactoryTypeGateway, local);
        }
      }
    }
    return (LivePlayerFactoryTypeGateway) local;
  }

  /**
   * Unscoped: each call returns a new TopicRepoImpl, but all of them wrap the same appDatabase().
   */
  private TopicRepoImpl topicRepoImpl() {
    return new TopicRepoImpl(appDatabase());
  }

  /**
   * Entry point through which the App receives its fields; the work happens in injectApp2.
   */
  @Override
  public void injectApp(App app) {
    injectApp2(app);
  }

  /**
   * Exposed on the SingletonC type and also passed into model(), cloudMessaging(),
   * VideoPlayerActivity and CheckPassportEveryDayUseCase, so all of them share one instance.
   */
  @Override
  public PbsPassportManager pbsPassportManager() {
    Object local = pbsPassportManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = pbsPassportManager;
        if (local instanceof MemoizedSentinel) {
          local = pbsPassportManagerImpl();
          pbsPassportManager = DoubleCheck.reentrantCheck(pbsPassportManager, local);
        }
      }
    }
    return (PbsPassportManager) local;
  }

  /**
   * Needs only Context. The stored MVault is used both by pbsPassportManagerImpl() and by each
   * CheckPassportEveryDayUseCase.
   */
  @Override
  public MVault pbsMVault() {
    Object local = mVault;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = mVault;
        if (local instanceof MemoizedSentinel) {
          local = PbsManagerModule_MVaultFactory.mVault(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          mVault = DoubleCheck.reentrantCheck(mVault, local);
        }
      }
    }
    return (MVault) local;
  }

  /**
   * The constructor takes no arguments, yet the result is still memoized, so every caller of this
   * accessor gets the same use case object.
   */
  @Override
  public SendAnalyticOnPrerollUseCase useCaseSendAnalyticOnPrerollUseCase() {
    Object local = sendAnalyticOnPrerollUseCase;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = sendAnalyticOnPrerollUseCase;
        if (local instanceof MemoizedSentinel) {
          local = new SendAnalyticOnPrerollUseCase();
          sendAnalyticOnPrerollUseCase = DoubleCheck.reentrantCheck(sendAnalyticOnPrerollUseCase, local);
        }
      }
    }
    return (SendAnalyticOnPrerollUseCase) local;
  }

  /**
   * Same single-instance pattern as the preroll use case above.
   */
  @Override
  public SetReceiverFromSegmentAuthorUseCase useCaseSetReceiverFromSegmentAuthor() {
    Object local = setReceiverFromSegmentAuthorUseCase;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = setReceiverFromSegmentAuthorUseCase;
        if (local instanceof MemoizedSentinel) {
          local = new SetReceiverFromSegmentAuthorUseCase();
          setReceiverFromSegmentAuthorUseCase = DoubleCheck.reentrantCheck(setReceiverFromSegmentAuthorUseCase, local);
        }
      }
    }
    return (SetReceiverFromSegmentAuthorUseCase) local;
  }

  /**
   * Returns the one SelectedChannelIdRepo. PlayerControlViewModel, PledgeIconViewModel and
   * SeekBarViewModel each receive this same instance.
   */
  @Override
  public SelectedChannelIdRepo injectChannelSelectionState() {
    Object local = selectedChannelIdRepo;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = selectedChannelIdRepo;
        if (local instanceof MemoizedSentinel) {
          local = MainModule_ProvideSelectedChannelIdRepoFactory.provideSelectedChannelIdRepo();
          selectedChannelIdRepo = DoubleCheck.reentrantCheck(selectedChannelIdRepo, local);
        }
      }
    }
    return (SelectedChannelIdRepo) local;
  }

  /**
   * Built from Context once. The same three view models receive this instance alongside the
   * SelectedChannelIdRepo.
   */
  @Override
  public ConfigurationRepo getConfigurationRepo() {
    Object local = configurationRepo;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = configurationRepo;
        if (local instanceof MemoizedSentinel) {
          local = MainModule_ProvideConfigurationRepoFactory.provideConfigurationRepo(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          configurationRepo = DoubleCheck.reentrantCheck(configurationRepo, local);
        }
      }
    }
    return (ConfigurationRepo) local;
  }

  /**
   * Each call returns a new builder, and each build() a new ActivityRetainedCImpl, so retained
   * state such as the lifecycle belongs to one built component, not to the app.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  /**
   * New builder per call; service(...) must be set before build() or build() throws.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(singletonC);
  }

  /**
   * The order decides which singletons get built first. appUidProvider() runs first, then model()
   * creates most of the graph, so later calls such as settingsProvider() and stationService() take
   * the fast path. cloudMessaging() adds appDatabase() and the FirebaseMessaging optional.
   */
  private App injectApp2(App instance) {
    App_MembersInjector.injectAppUidProvider(instance, appUidProvider());
    App_MembersInjector.injectMModel(instance, model());
    App_MembersInjector.injectMCacheDb(instance, cacheDatabase());
    App_MembersInjector.injectCloudMessaging(instance, cloudMessaging());
    App_MembersInjector.injectSettingsProvider(instance, settingsProvider());
    App_MembersInjector.injectStationService(instance, stationService());
    return instance;
  }

  /**
   * Needs no inputs, so build() works without any setter calls.
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  /**
   * Holds the Service until build(). build() throws IllegalStateException if service(...) was
   * never called.
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private Service service;

    private ServiceCBuilder(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // A null Service fails here with NullPointerException, so the check in build() only catches
      // a missing call.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonC, service);
    }
  }

  /**
   * Middle layer between the singleton and activities. It owns the lifecycle object and hands out
   * activity and view model builders tied to itself.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Memoized per retained component, using the same sentinel-and-lock pattern as the singleton
     * fields.
     */
    private volatile Object lifecycle = new MemoizedSentinel();

    private ActivityRetainedCImpl(DaggerApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cast is needed because lifecycle() is typed as Object.
      return (ActivityRetainedLifecycle) lifecycle();
    }

    /**
     * The first call creates the lifecycle through
     * ActivityRetainedComponentManager_Lifecycle_Factory; later calls on this component return
     * that same object.
     */
    private Object lifecycle() {
      Object local = lifecycle;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = lifecycle;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            lifecycle = DoubleCheck.reentrantCheck(lifecycle, local);
          }
        }
      }
      return local;
    }

    /**
     * Requires activity(...) before build(); a null activity is rejected when it is set.
     */
    private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
      private final ActivityRetainedCImpl activityRetainedCImpl;

      private Activity activity;

      private ActivityCBuilder(ActivityRetainedCImpl activityRetainedCImpl) {
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ActivityCBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public App_HiltComponents.ActivityC build() {
        // Throws IllegalStateException if activity(...) was never called.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityCImpl(activityRetainedCImpl, activity);
      }
    }

    /**
     * Requires a SavedStateHandle before build(). Each build() produces a fresh ViewModelCImpl
     * under the same retained component.
     */
    private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      private ViewModelCBuilder(ActivityRetainedCImpl activityRetainedCImpl) {
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public App_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        return new ActivityCImpl.ViewModelCImpl(activityRetainedCImpl, savedStateHandle);
      }
    }

    /**
     * Per-activity component. It injects MainActivity and VideoPlayerActivity and creates
     * fragment, view and view model builders that carry both this component and its retained
     * parent.
     */
    private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl = this;

      private ActivityCImpl(ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Combines the Application, the set of view model keys and a new ViewModelCBuilder. Each
        // call returns a new factory object with its own builder.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(activityRetainedCImpl.singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(activityRetainedCImpl));
      }

      @Override
      public ViewModelComponentBuilder getViewModelComponentBuilder() {
        return new ViewModelCBuilder(activityRetainedCImpl);
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentCBuilder(activityRetainedCImpl, activityCImpl);
      }

      /**
       * New builder per call, carrying this activity component and its retained parent.
       */
      @Override
      public ViewComponentBuilder viewComponentBuilder() {
        return new ViewCBuilder(activityRetainedCImpl, activityCImpl);
      }

      /**
       * Five keys, one for each view model type that ViewModelCImpl can build. The set is rebuilt
       * on every call.
       */
      @Override
      public Set<String> getViewModelKeys() {
        return ImmutableSet.of(ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PlayerControlViewModel_HiltModules_KeyModule_ProvideFactory.provide(), PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SeekBarViewModel_HiltModules_KeyModule_ProvideFactory.provide(), TopicListViewModel_HiltModules_KeyModule_ProvideFactory.provide());
      }

      @Override
      public void injectMainActivity(MainActivity mainActivity) {
        injectMainActivity2(mainActivity);
      }

      @Override
      public void injectSegmentDetailsActivity(SegmentDetailsActivity segmentDetailsActivity) {
      }

      @Override
      public void injectProgramDetailsActivity(ProgramDetailsActivity programDetailsActivity) {
      }

      @Override
      public void injectVideoPlayerActivity(VideoPlayerActivity videoPlayerActivity) {
        injectVideoPlayerActivity2(videoPlayerActivity);
      }

      @Override
      public void injectWebActivity(WebActivity webActivity) {
      }

      /**
       * Each MainActivity injection gets a newly created CheckPassportEveryDayUseCase.
       */
      private MainActivity injectMainActivity2(MainActivity instance) {
        MainActivity_MembersInjector.injectCheckPassportEveryDayUseCase(instance, checkPassportEveryDayUseCase());
        return instance;
      }

      private VideoPlayerActivity injectVideoPlayerActivity2(VideoPlayerActivity instance) {
        // Reaches the singleton through the retained component, so the activity gets the app-wide
        // manager, not a new one.
        VideoPlayerActivity_MembersInjector.injectPbsPassportManager(instance, activityRetainedCImpl.singletonC.pbsPassportManager());
        return instance;
      }

      /**
       * Unscoped: the settings provider, MVault and passport manager come from the singleton, so
       * only the use case object itself is new on each call.
       */
      private CheckPassportEveryDayUseCase checkPassportEveryDayUseCase() {
        return new CheckPassportEveryDayUseCase(activityRetainedCImpl.singletonC.settingsProvider(), activityRetainedCImpl.singletonC.pbsMVault(), activityRetainedCImpl.singletonC.pbsPassportManager());
      }

      /**
       * Requires a non-null View before build(); view() rejects null with NullPointerException.
       */
      private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private View view;

        private ViewCBuilder(ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.activityCImpl = activityCImpl;
        }

        @Override
        public ViewCBuilder view(View view) {
          this.view = Preconditions.checkNotNull(view);
          return this;
        }

        @Override
        public App_HiltComponents.ViewC build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewCImpl(activityRetainedCImpl, activityCImpl, view);
        }
      }

      /**
       * Requires a non-null Fragment before build(), then passes both parent components into the
       * new FragmentCImpl.
       */
      private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private Fragment fragment;

        private FragmentCBuilder(ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.activityCImpl = activityCImpl;
        }

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }

        @Override
        public App_HiltComponents.FragmentC build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentCImpl(activityRetainedCImpl, activityCImpl, fragment);
        }
      }

      private static final class ViewCImpl extends App_HiltComponents.ViewC {
        private final ViewCImpl viewCImpl = this;

        private ViewCImpl(ActivityRetainedCImpl activityRetainedCImpl,
            ActivityCImpl activityCImpl, View viewParam) {

        }
      }

      /**
       * Keeps both the retained and the activity component so fragment-level builders can pass
       * them down.
       */
      private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ActivityCImpl activityCImpl;

        private final FragmentCImpl fragmentCImpl = this;

        private FragmentCImpl(ActivityRetainedCImpl activityRetainedCImpl,
            ActivityCImpl activityCImpl, Fragment fragmentParam) {
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.activityCImpl = activityCImpl;
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
          // Delegates to the activity component, so fragments use the same five keys and a view
          // model builder tied to the same retained component.
          return activityCImpl.getHiltInternalFactoryFactory();
        }

        /**
         * New builder per call, carrying all three parent components.
         */
        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new ViewWithFragmentCBuilder(activityRetainedCImpl, activityCImpl, fragmentCImpl);
        }

        @Override
        public void injectWebFragment(WebFragment webFragment) {
        }

        @Override
        public void injectLiveFragment(LiveFragment liveFragment) {
        }

        @Override
        public void injectExperimentalFragment(ExperimentalFragment experimentalFragment) {
        }

        @Override
        public void injectTopicListFragment(TopicListFragment topicListFragment) {
        }

        /**
         * Carries the three parent components plus a View; build() throws if view(...) was never
         * called.
         */
        private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
          private final ActivityRetainedCImpl activityRetainedCImpl;

          private final ActivityCImpl activityCImpl;

          private final FragmentCImpl fragmentCImpl;

          private View view;

          private ViewWithFragmentCBuilder(ActivityRetainedCImpl activityRetainedCImpl,
              ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl) {
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.activityCImpl = activityCImpl;
            this.fragmentCImpl = fragmentCImpl;
          }

          @Override
          public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
          }

          @Override
          public App_HiltComponents.ViewWithFragmentC build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
          }
        }

        private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
          private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

          private ViewWithFragmentCImpl(ActivityRetainedCImpl activityRetainedCImpl,
              ActivityCImpl activityCImpl, FragmentCImpl fragmentCImpl, View viewParam) {

          }
        }
      }

      /**
       * Created for each view model build. It lazily creates one SwitchingProvider per view model
       * type and reaches the singletons through the retained component.
       */
      private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl = this;

        /**
         * Null until the matching accessor first runs; volatile so a provider written by one
         * thread is visible to others.
         */
        private volatile Provider<ExperimentalViewModel> experimentalViewModelProvider;

        private volatile Provider<PlayerControlViewModel> playerControlViewModelProvider;

        private volatile Provider<PledgeIconViewModel> pledgeIconViewModelProvider;

        private volatile Provider<SeekBarViewModel> seekBarViewModelProvider;

        private volatile Provider<TopicListViewModel> topicListViewModelProvider;

        private ViewModelCImpl(ActivityRetainedCImpl activityRetainedCImpl,
            SavedStateHandle savedStateHandleParam) {
          this.activityRetainedCImpl = activityRetainedCImpl;
        }

        /**
         * Takes no lock: two threads racing here may each create a SwitchingProvider, and the last
         * write wins. Either provider behaves the same, because it holds only the component
         * references and id 0.
         */
        private Provider<ExperimentalViewModel> experimentalViewModelProvider() {
          Provider<ExperimentalViewModel> local = experimentalViewModelProvider;
          if (local == null) {
            local = new SwitchingProvider<>(activityRetainedCImpl, viewModelCImpl, 0);
            experimentalViewModelProvider = local;
          }
          return local;
        }

        private Provider<PlayerControlViewModel> playerControlViewModelProvider() {
          Provider<PlayerControlViewModel> local = playerControlViewModelProvider;
          if (local == null) {
            local = new SwitchingProvider<>(activityRetainedCImpl, viewModelCImpl, 1);
            playerControlViewModelProvider = local;
          }
          return local;
        }

        private Provider<PledgeIconViewModel> pledgeIconViewModelProvider() {
          Provider<PledgeIconViewModel> local = pledgeIconViewModelProvider;
          if (local == null) {
            local = new SwitchingProvider<>(activityRetainedCImpl, viewModelCImpl, 2);
            pledgeIconViewModelProvider = local;
          }
          return local;
        }

        private Provider<SeekBarViewModel> seekBarViewModelProvider() {
          Provider<SeekBarViewModel> local = seekBarViewModelProvider;
          if (local == null) {
            local = new SwitchingProvider<>(activityRetainedCImpl, viewModelCImpl, 3);
            seekBarViewModelProvider = local;
          }
          return local;
        }

        private Provider<TopicListViewModel> topicListViewModelProvider() {
          Provider<TopicListViewModel> local = topicListViewModelProvider;
          if (local == null) {
            local = new SwitchingProvider<>(activityRetainedCImpl, viewModelCImpl, 4);
            topicListViewModelProvider = local;
          }
          return local;
        }

        /**
         * Keys are the view models' fully qualified class names. Values are the providers cast to
         * raw Provider to fit the Provider<ViewModel> type. Building the map creates providers but
         * no view models; only Provider.get() does that.
         */
        @Override
        public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
          return ImmutableMap.<String, javax.inject.Provider<ViewModel>>of("com.calravel.pma.feature.player.presenter.ExperimentalViewModel", ((Provider) experimentalViewModelProvider()), "com.calravel.pma.feature.player.presenter.PlayerControlViewModel", ((Provider) playerControlViewModelProvider()), "com.calravel.pma.feature.main.presenter.PledgeIconViewModel", ((Provider) pledgeIconViewModelProvider()), "com.calravel.pma.feature.player.presenter.SeekBarViewModel", ((Provider) seekBarViewModelProvider()), "com.calravel.pma.feature.messaging.presenter.TopicListViewModel", ((Provider) topicListViewModelProvider()));
        }

        /**
         * One class serves all five view model types by branching on id. No case stores its
         * result, so every get() builds a new view model.
         */
        private static final class SwitchingProvider<T> implements Provider<T> {
          private final ActivityRetainedCImpl activityRetainedCImpl;

          private final ViewModelCImpl viewModelCImpl;

          private final int id;

          SwitchingProvider(ActivityRetainedCImpl activityRetainedCImpl,
              ViewModelCImpl viewModelCImpl, int id) {
            this.activityRetainedCImpl = activityRetainedCImpl;
            this.viewModelCImpl = viewModelCImpl;
            this.id = id;
          }

          @SuppressWarnings("unchecked")
          @Override
          public T get() {
            // The accessors above fix the ids: 0 Experimental, 1 PlayerControl, 2 PledgeIcon, 3
            // SeekBar, 4 TopicList. For example, seekBarViewModelProvider() passes 3, so get()
            // returns SeekBarViewModel_Factory.newInstance with the shared channel and
            // configuration repos. Any other id throws AssertionError.
            switch (id) {
              case 0: // com.calravel.pma.feature.player.presenter.ExperimentalViewModel 
              return (T) new ExperimentalViewModel(viewModelCImpl.changeLivePlayerUseCase());

              case 1: // com.calravel.pma.feature.player.presenter.PlayerControlViewModel 
              return (T) new PlayerControlViewModel(activityRetainedCImpl.singletonC.injectChannelSelectionState(), activityRetainedCImpl.singletonC.getConfigurationRepo());

              case 2: // com.calravel.pma.feature.main.presenter.PledgeIconViewModel 
              return (T) new PledgeIconViewModel(activityRetainedCImpl.singletonC.injectChannelSelectionState(), activityRetainedCImpl.singletonC.getConfigurationRepo());

              case 3: // com.calravel.pma.feature.player.presenter.SeekBarViewModel 
              return (T) SeekBarViewModel_Factory.newInstance(activityRetainedCImpl.singletonC.injectChannelSelectionState(), activityRetainedCImpl.singletonC.getConfigurationRepo());

              case 4: // com.calravel.pma.feature.messaging.presenter.TopicListViewModel 
              return (T) new TopicListViewModel(viewModelCImpl.topicInteractor());

              default: throw new AssertionError(id);
            }
          }
        }

        /**
         * New use case on each call, wrapping the singleton live player gateway.
         */
        private ChangeLivePlayerUseCase changeLivePlayerUseCase() {
          return new ChangeLivePlayerUseCase(activityRetainedCImpl.singletonC.livePlayerFactoryTypeGateway());
        }

        /**
         * Each TopicListViewModel gets a new interactor and a new TopicRepoImpl, but the
         * CloudMessaging and the database behind the repo are the app-wide ones.
         */
        private TopicInteractor topicInteractor() {
          return new TopicInteractor(activityRetainedCImpl.singletonC.cloudMessaging(), activityRetainedCImpl.singletonC.topicRepoImpl());
        }
      }
    }
  }

  /**
   * Per-service component; MessagingService is the one type it injects.
   */
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final DaggerApp_HiltComponents_SingletonC singletonC;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(DaggerApp_HiltComponents_SingletonC singletonC, Service serviceParam) {
      this.singletonC = singletonC;
    }

    @Override
    public void injectMessagingService(MessagingService messagingService) {
      injectMessagingService2(messagingService);
    }

    private MessagingService injectMessagingService2(MessagingService instance) {
      // MessagingService receives the same CloudMessaging the App holds. If none exists yet, this
      // call builds it together with its whole dependency chain.
      MessagingService_MembersInjector.injectCloudMessaging(instance, singletonC.cloudMessaging());
      return instance;
    }
  }

  /**
   * Collects the two modules the component uses: appModule is optional, applicationContextModule
   * is mandatory.
   */
  public static final class Builder {
    private AppModule appModule;

    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder applicationContextModule(
        ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder hiltWrapper_FeatureModule(HiltWrapper_FeatureModule hiltWrapper_FeatureModule) {
      // Still throws NullPointerException on null, even though the module is otherwise ignored.
      Preconditions.checkNotNull(hiltWrapper_FeatureModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder mainModule(MainModule mainModule) {
      Preconditions.checkNotNull(mainModule);
      return this;
    }

    /**
     * Uses a new AppModule from its no-argument constructor when none was given, and throws
     * IllegalStateException if ApplicationContextModule is missing. So
     * builder().applicationContextModule(m).build() succeeds with a fresh AppModule, while
     * builder().build() fails.
     */
    public App_HiltComponents.SingletonC build() {
      if (appModule == null) {
        this.appModule = new AppModule();
      }
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerApp_HiltComponents_SingletonC(appModule, applicationContextModule);
    }
  }
}
