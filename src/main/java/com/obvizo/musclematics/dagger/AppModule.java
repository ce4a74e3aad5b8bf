/*
 * Exposes the Application to the graph as a singleton Context qualified with ApplicationContext.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Module for Application specific dependencies.
 */
@Module
public class AppModule {
  /**
   * Held so that the Context binding outlives any single activity.
   */
  private Application application;

  public AppModule(Application application) {
    this.application = application;
  }

  /**
   * The qualifier keeps this binding apart from any other Context in the graph.
   */
  @Provides
  @Singleton
  @ApplicationContext
  public Context provideContext(){
    return application;
  }

}
