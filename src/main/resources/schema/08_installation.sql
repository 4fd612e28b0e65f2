-- Installations: installations, their kinds (capture, STEP, pumping, treatment, network...) and boreholes
CREATE TABLE aep_installations (
  codeinstallation INTEGER, identifiant VARCHAR, nom VARCHAR, typeinstallation INTEGER, descriptif VARCHAR,
  datecreation TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION, mnemonique VARCHAR,
  codecommune VARCHAR, codecommunedeclaration VARCHAR, adresse VARCHAR, altitude DOUBLE PRECISION, commentaire VARCHAR,
  datedeclaration TIMESTAMP, numerodeclaration VARCHAR, datefin TIMESTAMP, commentairefermeture VARCHAR, loginmaj VARCHAR,
  datemaj TIMESTAMP, confidentiel VARCHAR, codemodeexecution INTEGER, codeetat INTEGER, codeproprietaire INTEGER,
  originedonnees VARCHAR, codeexploitation INTEGER, jobexecutionid INTEGER, codemaitreoeuvre INTEGER, designation VARCHAR,
  statut INTEGER, loginstatut VARCHAR, datestatut TIMESTAMP, localisation VARCHAR, codepays VARCHAR,
  datemiseenservice TIMESTAMP, datereception TIMESTAMP, codeuge BIGINT, codesousuge BIGINT, zoneinondable BOOLEAN,
  idsecteur BIGINT
);
