package config;

/**
 * The configuration of the job scheduler.
 */
public interface ModuleConfig {
}
