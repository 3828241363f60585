package app.survey.config;

/** 空的项目配置 */
public class EmptyConfig {
}
