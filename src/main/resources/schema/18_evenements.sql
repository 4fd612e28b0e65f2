-- Events: interventions and their solutions
CREATE TABLE evt_interventions (
  codepiezometre INTEGER,
  numero INTEGER,
  idintervention INTEGER,
  codediagnostic INTEGER,
  codesolution INTEGER,
  valeur DOUBLE PRECISION,
  idmateriel INTEGER,
  jobexecutionid BIGINT,
  datemaj TIMESTAMP,
  loginmaj VARCHAR
);
CREATE TABLE evt_solutions (
  codesolution INTEGER,
  description VARCHAR,
  actif VARCHAR,
  datemaj TIMESTAMP,
  loginmaj VARCHAR,
  changementmateriel VARCHAR,
  degradation VARCHAR,
  datefin TIMESTAMP,
  regledegestion VARCHAR,
  commentaire VARCHAR
);
