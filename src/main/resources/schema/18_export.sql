-- Exports: waiting exports and the QESOUT export journal and history
CREATE TABLE export_tmp (
  idexport INTEGER,
  typeexport VARCHAR,
  filetype VARCHAR,
  jobexecutionid BIGINT,
  login VARCHAR,
  datecreation TIMESTAMP,
  datemaj TIMESTAMP,
  statut INTEGER,
  progression DOUBLE PRECISION,
  cheminfichier VARCHAR,
  params VARCHAR,
  stationtype VARCHAR,
  notifynotif BOOLEAN,
  notifyemail BOOLEAN
);
CREATE TABLE qesout_journal (
  identifiant VARCHAR,
  qualite BOOLEAN,
  date_effet TIMESTAMP,
  date_envoi TIMESTAMP,
  date_effet_envoi TIMESTAMP,
  loginmaj VARCHAR,
  datemaj TIMESTAMP,
  commentaire VARCHAR,
  jobexecutionid BIGINT
);
CREATE TABLE qesout_historique (
  num DOUBLE PRECISION,
  codebss VARCHAR,
  codepiezometre INTEGER,
  qualite BOOLEAN,
  date_debut TIMESTAMP,
  date_fin TIMESTAMP,
  date_integration TIMESTAMP,
  date_envoi TIMESTAMP,
  date_annulation TIMESTAMP,
  date_echec TIMESTAMP,
  login VARCHAR,
  nomfichier VARCHAR,
  jobexecutionid BIGINT,
  datemaj TIMESTAMP,
  commentaire VARCHAR,
  ackexecutionid BIGINT
);
