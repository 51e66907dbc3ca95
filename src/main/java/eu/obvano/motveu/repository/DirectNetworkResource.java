package eu.obvano.motveu.repository;

/** Convenience class for when a network resource does not need to convert content types */
public abstract class DirectNetworkResource<ResultType>
    extends NetworkResource<ResultType, ResultType> {

  @Override
  ResultType convert(ResultType data) {
    return data;
  }
}
