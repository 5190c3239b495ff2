/*
 * Declares the Dagger component tree that Hilt uses for this app. SingletonC is the root, and each
 * nested builder module names a child subcomponent and binds that child's Builder to the matching
 * Hilt builder interface. The tree runs from SingletonC to ActivityRetainedC and ServiceC, from
 * ActivityRetainedC to ActivityC and ViewModelC, from ActivityC to FragmentC and ViewC, and from
 * FragmentC to ViewWithFragmentC. Each component also implements the injector and entry-point
 * interfaces of the classes it serves. This lets Hilt's managers reach injectors and child
 * builders by casting a component instance.
 */
package com.calravel;

import com.calravel.activity.MainActivity_GeneratedInjector;
import com.calravel.activity.ProgramDetailsActivity_GeneratedInjector;
import com.calravel.activity.SegmentDetailsActivity_GeneratedInjector;
import com.calravel.activity.VideoPlayerActivity_GeneratedInjector;
import com.calravel.activity.WebActivity_GeneratedInjector;
import com.calravel.fragments.LiveFragment_GeneratedInjector;
import com.calravel.fragments.WebFragment_GeneratedInjector;
import com.calravel.messaging.MessagingService_GeneratedInjector;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.assembly.AppModule;
import com.calravel.pma.feature.main.asm.MainModule;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel_HiltModules;
import com.calravel.pma.feature.main.ui.HiltWrapper_NestedStationPickerController_InjectionEntryPoint;
import com.calravel.pma.feature.messaging.HiltWrapper_FeatureModule;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel_HiltModules;
import com.calravel.pma.feature.messaging.view.TopicListFragment_GeneratedInjector;
import com.calravel.pma.feature.nowplaying.view.HiltWrapper_NowPlayingLargeView_Injection;
import com.calravel.pma.feature.pbs.passport.assembly.PbsManagerModule;
import com.calravel.pma.feature.player.assembly.PlayerModule;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel_HiltModules;
import com.calravel.pma.feature.player.view.ExperimentalFragment_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a namespace for the nested declarations, and the private constructor keeps it
 * from being instantiated.
 */
public final class App_HiltComponents {
  private App_HiltComponents() {
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC hangs under the activity and sees its bindings.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC the first level below the application
   * component, between it and each activity.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Also installed in SingletonC, so services get a component whose parent is the application
   * component directly rather than any activity.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC. View models can
   * therefore use retained-level bindings but not activity or fragment ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in FragmentC, which puts ViewWithFragmentC below the fragment and gives views built
   * with a fragment access to fragment bindings.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC. This binding is the builder that ActivityComponentManager
   * obtains through the ActivityComponentBuilderEntryPoint implemented below.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Holds the BindsModule of each of the five view models; these supply the instances that
   * HiltViewModelFactory looks up. Their matching KeyModules are installed one level up in
   * ActivityRetainedC, so a view model added here also appears in that list.
   */
  @Subcomponent(
      modules = {
          ExperimentalViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          PlayerControlViewModel_HiltModules.BindsModule.class,
          PledgeIconViewModel_HiltModules.BindsModule.class,
          SeekBarViewModel_HiltModules.BindsModule.class,
          TopicListViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installs the key modules for the same five view models alongside the lifecycle module.
   * Implementing the two entry-point interfaces lets Hilt fetch the activity builder and the
   * retained lifecycle from a component instance.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ExperimentalViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          PlayerControlViewModel_HiltModules.KeyModule.class,
          PledgeIconViewModel_HiltModules.KeyModule.class,
          SeekBarViewModel_HiltModules.KeyModule.class,
          TopicListViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implements the injector interfaces of the four fragments listed, so each of them is injected
   * from a FragmentC created under its activity's ActivityC.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements LiveFragment_GeneratedInjector,
      WebFragment_GeneratedInjector,
      TopicListFragment_GeneratedInjector,
      ExperimentalFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Serves the five activities whose injectors it implements. The view-model entry points let
   * their default view model factories come from this component, and the builder entry points hand
   * out FragmentC and ViewC builders.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ProgramDetailsActivity_GeneratedInjector,
      SegmentDetailsActivity_GeneratedInjector,
      VideoPlayerActivity_GeneratedInjector,
      WebActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Has no modules and no injectors, so views get only the bindings inherited from ActivityC and
   * the components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Only MessagingService is injected from here, and with no modules of its own it relies on
   * bindings from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements MessagingService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          HiltWrapper_FeatureModule.class,
          MainModule.class,
          PbsManagerModule.class,
          PlayerModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements App_GeneratedInjector,
      Dependencies.HiltEntryPoint,
      HiltWrapper_NestedStationPickerController_InjectionEntryPoint,
      HiltWrapper_NowPlayingLargeView_Injection,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}
