-- Materiel: centrals, sensors and power supplies
-- mat_capteurs.longueurcable is NUMERIC: Sensor reads it as a Double and SensorAssignated as an Int.
CREATE TABLE mat_centrales (
  idcentrale INTEGER, code VARCHAR, commentaire VARCHAR, type INTEGER, dateachat TIMESTAMP, dureegarantie INTEGER,
  datefabrication TIMESTAMP, codefournisseur INTEGER, noserie VARCHAR, seuildepassement VARCHAR, loginreferent VARCHAR,
  typealimentation INTEGER, nbpiles INTEGER, codefabricant INTEGER, frequenceappel INTEGER, heureappel INTEGER,
  volumetransmission INTEGER, codegestionnaire INTEGER, dessicant VARCHAR, codereseau INTEGER, datemaj TIMESTAMP,
  loginmaj VARCHAR, dureealimentation INTEGER, typetelecom INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_centrales_situations (
  idcentralesituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idcentrale INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER, codeevenement INTEGER,
  codegestionnaire INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_centrales_types (
  typecentrale INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, typealimentation INTEGER, nbpiles INTEGER, codefabricant INTEGER,
  frequenceappel INTEGER, heureappel INTEGER, volumetransmission INTEGER, typetelecom INTEGER, seuildepassement VARCHAR,
  dessicant VARCHAR, dureealimentation INTEGER, dureegarantie DOUBLE PRECISION, jobexecutionid INTEGER
);
CREATE TABLE mat_centrales_voies (
  idcentrale INTEGER, idvoie INTEGER, voie VARCHAR, affectation VARCHAR, commentaire VARCHAR, teletransmission VARCHAR,
  periodicite INTEGER, enregistrement VARCHAR, typedonnee DOUBLE PRECISION, jobexecutionid BIGINT
);
CREATE TABLE mat_centrales_voies_types (
  idvoie INTEGER, typecentrale INTEGER, voie VARCHAR, affectation VARCHAR, commentaire VARCHAR, teletransmission VARCHAR,
  periodicite INTEGER, enregistrement VARCHAR
);
CREATE TABLE mat_centrales_plages (
  idcentrale INTEGER, jour INTEGER, plage VARCHAR, commentaire VARCHAR, modetransmission INTEGER, frequencepush INTEGER
);
CREATE TABLE mat_centrales_documents (idcentrale INTEGER);
CREATE TABLE mat_centrales_photo (idcentrale INTEGER);
CREATE TABLE mat_centrales_mesures (idcentrale INTEGER);

CREATE TABLE mat_capteurs (
  idcapteur INTEGER, gamme VARCHAR, commentaire VARCHAR, type INTEGER, dateachat TIMESTAMP, dureegarantie INTEGER,
  datefabrication TIMESTAMP, noserie VARCHAR, longueurcable NUMERIC, nocellule VARCHAR, codefournisseur INTEGER,
  hauteur DOUBLE PRECISION, datemaj TIMESTAMP, loginmaj VARCHAR, loginreferent VARCHAR, codefabricant INTEGER,
  codegestionnaire INTEGER, code VARCHAR, typealimentation INTEGER, dessicant VARCHAR, nbpiles INTEGER, codereseau INTEGER,
  dureealimentation INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_capteurs_situations (
  idcapteursituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idcapteur INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, codecampagne INTEGER, codeevenement INTEGER,
  profondeurcapteur DOUBLE PRECISION, codegestionnaire INTEGER
);
CREATE TABLE mat_capteurs_types (
  typecapteur INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, gamme VARCHAR, longueurcable DOUBLE PRECISION, codefabricant INTEGER,
  hauteur DOUBLE PRECISION, typealimentation INTEGER, dessicant VARCHAR, nbpiles INTEGER, dureealimentation INTEGER,
  dureegarantie INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_capteurs_documents (idcapteur INTEGER);
CREATE TABLE mat_capteurs_photo (idcapteur INTEGER);

CREATE TABLE mat_batteries (
  idbatterie INTEGER, code VARCHAR, commentaire VARCHAR, type INTEGER, dateachat TIMESTAMP, dureegarantie INTEGER,
  datefabrication TIMESTAMP, codefournisseur INTEGER, duree DOUBLE PRECISION, voltage DOUBLE PRECISION, noserie VARCHAR,
  datemaj TIMESTAMP, loginmaj VARCHAR, loginreferent VARCHAR, codefabricant INTEGER, codegestionnaire INTEGER,
  codereseau INTEGER, jobexecutionid INTEGER
);
CREATE TABLE mat_batteries_situations (
  idbatteriesituation INTEGER, codesite INTEGER, typesite INTEGER, libellesite VARCHAR, idbatterie INTEGER, codeetat INTEGER,
  commentaire VARCHAR, datesituation TIMESTAMP, datefinsituation TIMESTAMP, daterenouvellementprevue TIMESTAMP,
  codecampagne INTEGER, codeevenement INTEGER, codegestionnaire INTEGER
);
CREATE TABLE mat_batteries_types (
  typebatterie INTEGER, libelle VARCHAR, codefournisseur INTEGER, commentaire VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, duree DOUBLE PRECISION, voltage DOUBLE PRECISION, codefabricant INTEGER,
  dureegarantie INTEGER, nonremplacable BOOLEAN, jobexecutionid BIGINT
);
CREATE TABLE mat_batteries_documents (idbatterie INTEGER);
CREATE TABLE mat_batteries_photo (idbatterie INTEGER);
