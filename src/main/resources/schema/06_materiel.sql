-- Materiel: SIMs, SIM subscriptions, telecoms and subscriptions
CREATE TABLE mat_sim (
  idsim INTEGER, code VARCHAR, commentaire VARCHAR, typesim INTEGER, dateactivation TIMESTAMP, datedesactivation TIMESTAMP,
  causedesactivation VARCHAR, noligne VARCHAR, codefournisseur INTEGER, datemaj TIMESTAMP, loginmaj VARCHAR,
  loginreferent VARCHAR, codegestionnaire INTEGER, dateachat TIMESTAMP, codereseau INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_sim_situations (
  idsimsituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idsim INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER, codeevenement INTEGER,
  codegestionnaire INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_sim_types (
  typesim INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, codefabricant INTEGER, jobexecutionid BIGINT
);
CREATE TABLE mat_sim_documents (idsim INTEGER);
CREATE TABLE mat_sim_photos (idsim INTEGER);
CREATE TABLE mat_sim_abonnements (
  idsim INTEGER, idabonnement INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP, commentaire VARCHAR, jobexecutionid INTEGER,
  datemaj TIMESTAMP, loginmaj VARCHAR, codegestionnaire INTEGER
);

CREATE TABLE mat_abonnements (
  idabonnement INTEGER, codegestionnaire INTEGER, codereseau INTEGER, noligne VARCHAR, novoie VARCHAR, codeoperateur INTEGER,
  typeabonnement INTEGER, dateouverture TIMESTAMP, datefermeture TIMESTAMP, commentaire VARCHAR, jobexecutionid INTEGER,
  datemaj TIMESTAMP, loginmaj VARCHAR, volumetransmission INTEGER
);
CREATE TABLE mat_abonnements_situations (
  idabonnementsituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idabonnement INTEGER,
  codeetat INTEGER, codecampagne INTEGER, datesituation TIMESTAMP, datefinsituation TIMESTAMP, commentaire VARCHAR,
  codeevenement INTEGER, jobexecutionid INTEGER, codegestionnaire INTEGER
);

CREATE TABLE mat_telecom (
  idtelecom INTEGER, code VARCHAR, noserie VARCHAR, commentaire VARCHAR, typetelecom INTEGER, codefournisseur INTEGER,
  datemaj TIMESTAMP, loginmaj VARCHAR, loginreferent VARCHAR, codefabricant INTEGER, volumetransmission INTEGER,
  codegestionnaire INTEGER, dateachat TIMESTAMP, imeitelecom VARCHAR, codereseau INTEGER, lignenumerique BOOLEAN,
  dureealimentation INTEGER, modetelecom INTEGER, typealimentation INTEGER, nbpiles INTEGER, dessicant VARCHAR,
  jobexecutionid INTEGER, dureegarantie INTEGER
);
CREATE TABLE mat_telecom_situations (
  idtelecomsituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idtelecom INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER, codeevenement INTEGER,
  codegestionnaire INTEGER
);
CREATE TABLE mat_telecom_types (
  typetelecom INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, volumetransmission INTEGER, codefabricant INTEGER, dessicant VARCHAR,
  typealimentation INTEGER, nbpiles INTEGER, dureealimentation INTEGER, modetelecom INTEGER, lignenumerique BOOLEAN,
  dureegarantie INTEGER, jobexecutionid BIGINT
);
CREATE TABLE mat_mode_telecom (idmodetelecom INTEGER, libelle VARCHAR, typetelecom VARCHAR);
CREATE TABLE mat_telecom_documents (idtelecom INTEGER);
CREATE TABLE mat_telecom_photos (idtelecom INTEGER);
