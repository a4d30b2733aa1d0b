/*
 * Declares the app's Dagger component tree, rooted at SingletonC. Each scope is a nested abstract
 * component class, and each child is attached by a builder module that names it in its
 * subcomponents list. Each builder module also binds the child's Builder to a Hilt builder
 * interface. The resulting chain runs SingletonC to ServiceC and ActivityRetainedC,
 * ActivityRetainedC to ActivityC and ViewModelC, ActivityC to FragmentC and ViewC, and FragmentC
 * to ViewWithFragmentC. A child can only be built after its parent, because its builder binding
 * lives in the parent's graph. The entry-point interfaces each component implements expose those
 * builders and injectors to callers that hold the component.
 */
package com.mivomex.kikoplay;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.mivomex.kikoplay.di.AppModule;
import com.mivomex.kikoplay.di.DatabaseModule;
import com.mivomex.kikoplay.di.NetworkModule;
import com.mivomex.kikoplay.di.StatsNetworkModule;
import com.mivomex.kikoplay.service.CacheDownloadWorker_HiltModule;
import com.mivomex.kikoplay.ui.cache.CacheViewModel_HiltModules;
import com.mivomex.kikoplay.ui.connection.ConnectionViewModel_HiltModules;
import com.mivomex.kikoplay.ui.home.HomeViewModel_HiltModules;
import com.mivomex.kikoplay.ui.home.WatchHistoryViewModel_HiltModules;
import com.mivomex.kikoplay.ui.local.LocalVideosViewModel_HiltModules;
import com.mivomex.kikoplay.ui.player.VideoPlayerViewModel_HiltModules;
import com.mivomex.kikoplay.ui.playlist.PlaylistBrowserViewModel_HiltModules;
import com.mivomex.kikoplay.ui.settings.SettingsViewModel_HiltModules;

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
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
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
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class KikoPlayApplication_HiltComponents {
  /**
   * Private constructor so the outer class can't be instantiated; it only serves as a namespace
   * for the nested modules and components.
   */
  private KikoPlayApplication_HiltComponents() {
  }

  @dagger.Module(subcomponents = ServiceC.class)
  abstract interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Installed only by ActivityRetainedC, so ViewModelC instances hang off the activity-retained
   * component rather than an individual activity.
   */
  @dagger.Module(subcomponents = ViewModelC.class)
  abstract interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed by ActivityC, making ViewC a child of an activity's component.
   */
  @dagger.Module(subcomponents = ViewC.class)
  abstract interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed by FragmentC, so ViewWithFragmentC can also see fragment-scoped bindings, which
   * ViewC cannot.
   */
  @dagger.Module(subcomponents = ViewWithFragmentC.class)
  abstract interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed by ActivityC, so a FragmentC can only be built from an existing activity component.
   */
  @dagger.Module(subcomponents = FragmentC.class)
  abstract interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed by ActivityRetainedC; each ActivityC is therefore built beneath a retained
   * component.
   */
  @dagger.Module(subcomponents = ActivityC.class)
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed by SingletonC, making ActivityRetainedC a direct child of the application-wide
   * component.
   */
  @dagger.Module(subcomponents = ActivityRetainedC.class)
  abstract interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Root component of the tree. It combines the app's own modules (database, network, app and
   * stats) with Hilt's application-context, worker-factory and fragment-context modules. Both the
   * jakarta and javax Singleton annotations are present, so bindings scoped with either annotation
   * are accepted here. It implements KikoPlayApplication_GeneratedInjector, so it fills
   * KikoPlayApplication's fields. Its two builder entry points are backed by
   * ActivityRetainedCBuilderModule and ServiceCBuilderModule, which appear in its modules list.
   * Removing either module would leave that entry point without a binding.
   */
  @Component(
      modules = {
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          DatabaseModule.class,
          NetworkModule.class,
          CacheDownloadWorker_HiltModule.class,
          AppModule.class,
          StatsNetworkModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public abstract static class SingletonC implements KikoPlayApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Scope that sits between the singleton and each activity. It installs all eight view-model
   * KeyModules here, while the eight matching BindsModules are installed in ViewModelC. It also
   * installs the saved-state-handle and lifecycle modules, and the builder modules for ActivityC
   * and ViewModelC. Bindings marked ActivityRetainedScoped get one instance per component here.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ConnectionViewModel_HiltModules.KeyModule.class,
          WatchHistoryViewModel_HiltModules.KeyModule.class,
          LocalVideosViewModel_HiltModules.KeyModule.class,
          CacheViewModel_HiltModules.KeyModule.class,
          PlaylistBrowserViewModel_HiltModules.KeyModule.class,
          VideoPlayerViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder for ActivityRetainedC. ActivityRetainedCBuilderModule binds it to
    // ActivityRetainedComponentBuilder, which SingletonC exposes through its entry point.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-level component. Because it implements MainActivity_GeneratedInjector, MainActivity's
   * fields are injected from this scope. It installs the default view-model factory module and the
   * builder modules for FragmentC and ViewC. The FragmentComponentBuilder and ViewComponentBuilder
   * entry points it exposes depend on those two builder modules.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Builder for ActivityC, bound to ActivityComponentBuilder by ActivityCBuilderModule inside
    // ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Component from which view models are created. It installs all eight view-model BindsModules
   * together with the Hilt view-model factory module. Through ViewModelFactoriesEntryPoint it
   * exposes what those modules contribute. Since it is a child of ActivityRetainedC, anything
   * ActivityRetainedScoped is shared across the view models of that retained scope.
   */
  @Subcomponent(
      modules = {
          CacheViewModel_HiltModules.BindsModule.class,
          ConnectionViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LocalVideosViewModel_HiltModules.BindsModule.class,
          PlaylistBrowserViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          VideoPlayerViewModel_HiltModules.BindsModule.class,
          WatchHistoryViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Builder for ViewModelC, bound to ViewModelComponentBuilder by ViewModelCBuilderModule.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * View-scoped component with no modules of its own. It only sees bindings from ActivityC and its
   * ancestors.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder for ViewC, exposed as ViewComponentBuilder through ActivityC's entry point.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment-level component under ActivityC. It installs only the builder module for
   * ViewWithFragmentC, which backs its ViewWithFragmentComponentBuilder entry point.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Builder for FragmentC, bound to FragmentComponentBuilder by FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Shares the ViewScoped annotation with ViewC, but it is a separate component under FragmentC,
   * so its scoped instances are distinct from ViewC's.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder for ViewWithFragmentC, bound to ViewWithFragmentComponentBuilder by
     * ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Service-scoped component with no modules, a direct child of SingletonC. It only sees singleton
   * bindings plus its own ServiceScoped ones.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    /**
     * Builder for ServiceC, bound to ServiceComponentBuilder and exposed through SingletonC.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }
}
